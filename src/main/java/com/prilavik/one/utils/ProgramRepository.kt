package com.prilavik.one.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilavik.one.auth.models.CompanyProgramcodeMapItem
import com.prilavik.one.auth.models.ProgramDetails

/**
 * loadProgram reports progress through an optional listener and returns the details, or null.
 */
interface ProgramRepository {

    val programDetailsLiveData: LiveData<ProgramDetails?>

    val programcodeMapItems: MutableLiveData<MutableList<CompanyProgramcodeMapItem>>

    val currentProgram: ProgramDetails?

    suspend fun loadProgram(programCode: String, listener: ProgramStateListener?, ignoreOffline: Boolean): ProgramDetails?

    suspend fun resetProgram()

}
