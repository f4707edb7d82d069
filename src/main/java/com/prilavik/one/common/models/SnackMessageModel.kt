package com.prilavik.one.common.models

// Snackbar Message
data class SnackMessageModel(
    val text: String,
    val delay: Int,
    val onDismiss: () -> Unit,
    val actionTitle: String,
    val action: () -> Unit
) : Message()
