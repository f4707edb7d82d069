package com.prilavik.one.common.models

// Toast Message
data class ToastMessageModel(val text: String) : Message()
