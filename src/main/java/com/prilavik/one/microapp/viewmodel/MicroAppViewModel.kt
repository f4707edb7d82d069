/*
 * Holds one micro-app's identity, its loading state and a stack of screen names for navigation
 * inside the app. On creation it asks MicroAppRepository for the app and derives microAppData and
 * loadState from the returned LiveData; reload triggers a new fetch into that same LiveData. For
 * routing-based loads it observes the result process-wide to learn the real appId and
 * categoryAppId, and sets loading once a final state arrives. Its coroutine scope runs on the main
 * thread and is cancelled in onCleared.
 */
package com.prilavik.one.microapp.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.app.AppScreen
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.microapp.dataaccess.MicroAppRepository
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class MicroAppViewModel private constructor(
    appId: String?, appVersion: String?, categoryAppId: Int, routingId: String?
) : ViewModel() {

    var appId: String? = appId
        get() = field ?: ""
        private set
    val appVersion = appVersion
    var categoryAppId = categoryAppId
        private set
    private val routingId = routingId
    private val job = SupervisorJob()
    /**
     * The Main dispatcher matters because the repository writes LiveData values with setValue
     * inside this scope, and SupervisorJob keeps one failed child from cancelling the whole scope.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main + job)

    private val repository = MicroAppRepository(coroutineScope)
    private val microAppResult = repository.getMicroApp(appId.orEmpty(), appVersion, routingId)

    val microAppData = microAppResult.map { it.second }
    val loadState = microAppResult.map { it.first }

    private val screenStack = Stack<String>()
    val isStackEmpty: Boolean
        get() = screenStack.isEmpty()
    val currentScreen: String?
        get() = if (isStackEmpty) null else screenStack.peek()
    fun canGoBack(): Boolean = screenStack.size > 1
    fun clearStack() = screenStack.clear()
    /**
     * Throws EmptyStackException on an empty stack; returns true only when the popped name no
     * longer occurs lower down, so with stack [a, b, a], popping a returns false.
     */
    fun popScreen(): Boolean {
        val old = screenStack.pop()
        return !screenStack.contains(old)
    }
    fun pushScreen(screenName: String) {
        screenStack.push(screenName)
    }

    /**
     * The repository returns the same LiveData each time, so microAppData and loadState update
     * without any resubscribing.
     */
    fun reload() {
        repository.getMicroApp(appId.orEmpty(), appVersion, routingId)
    }

    val loading = MutableLiveData(false)

    init {
        if (!routingId.isNullOrEmpty()) {
            val lifecycleOwner = ProcessLifecycleOwner.get()
            // ProcessLifecycleOwner outlives this ViewModel. The observer is removed once DONE
            // arrives with data, or when this ViewModel is cleared.
            microAppResult.observe(
                lifecycleOwner, Observer<Pair<MicroAppRepository.LoadState, CloudApplication?>?> { microAppData ->
                    microAppData ?: return@Observer
                    // loading becomes true for every state except LOADING, including ERROR,
                    // TIMEOUT and PARSER_ERROR.
                    when (microAppData.first) {
                        MicroAppRepository.LoadState.LOADING -> {
                        }
                        MicroAppRepository.LoadState.DONE -> {
                            microAppData.second?.let {
                                // Routing loads start without a known appId, so it is taken from
                                // the loaded app here.
                                this@MicroAppViewModel.appId = it.id
                                this@MicroAppViewModel.categoryAppId = it.categoryAppId
                                microAppResult.removeObservers(lifecycleOwner)
                            }
                            loading.postValue(true)
                        }
                        else -> loading.postValue(true)
                    }
                }
            )
        } else {
            loading.postValue(true)
        }
    }

    val navigation = MutableLiveData<AppScreen>()

    override fun onCleared() {
        super.onCleared()
        microAppResult.removeObservers(ProcessLifecycleOwner.get())
        // Cancels any fetch coroutine still running in this scope.
        job.cancel()
    }

    class MicroAppViewModelFactory(
        private val appId: String? = "",
        private val appVersion: String? = null,
        private val categoryAppId: Int = 0,
        private val routingId: String? = null
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a MicroAppViewModel, casting it to T without a
         * check.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MicroAppViewModel(
                appId, appVersion, categoryAppId, routingId
            ) as T
        }
    }
}
