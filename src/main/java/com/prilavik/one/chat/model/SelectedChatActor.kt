/*
 * Wraps a ChatActor with two mutable flags, selected and userSelected.
 */
package com.prilavik.one.chat.model

data class SelectedChatActor(val actor: ChatActor, var selected: Boolean, var userSelected: Boolean)
