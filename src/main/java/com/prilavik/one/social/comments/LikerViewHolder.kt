package com.prilavik.one.social.comments

import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.binding.SocialLikerBinding

/**
 * ViewHolder for a user that likes something.
 *
 * @property binding The binding instance to be used in the viewholder.
 */
class LikerViewHolder(val binding: SocialLikerBinding) : RecyclerView.ViewHolder(binding.root)
