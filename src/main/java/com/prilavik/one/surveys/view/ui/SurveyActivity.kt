/*
 * Hosts the survey for one card. onCreate reads the partner Uri and the card id from the intent,
 * loads the card and its parsed board, and builds a SurveyViewModel from them. The view model
 * drives the screen through callbacks and LiveData: question lists go to a QuestionAdapter, the
 * observeState callback opens an error dialog, the message callback shows
 * TrackerCompletedFragment, and the retake callback shows the Get Started fragment. As the
 * completed fragment's listener, the activity restarts itself after a retake or closes. trackerUri
 * is lateinit and is set in onCreate, before any Get Started fragment can be shown.
 */
package com.prilavik.one.surveys.view.ui

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.prilavik.one.R
import com.prilavik.one.binding.ProgressToolbarBinding
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.surveys.models.CustomMessage
import com.prilavik.one.survey.adapters.QuestionAdapter
import com.prilavik.one.surveys.viewmodels.SurveyViewModel
import com.prilavik.one.trackers.view.ui.TrackerCompletedFragment
import com.prilavik.one.trackers.view.ui.TrackerGetStartedFragment
import kotlinx.coroutines.launch

class SurveyActivity : BaseActivity(), TrackerCompletedFragment.Listener {

    private lateinit var trackerUri: Uri
    private lateinit var viewModel: SurveyViewModel
    /**
     * Holds the loaded card's own id, which the callbacks and the navigation icon pass to
     * fragments. It stays 0 until onCreate has loaded the card.
     */
    private var cardId: Long = 0 // ID of the survey card

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the layout extend under the system bars and makes the navigation bar translucent.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        val binding: ProgressToolbarBinding = DataBindingUtil.setContentView(this, R.layout.activity_survey)

        // A missing Uri extra throws here, before any callback that reads trackerUri can run.
        intent?.getParcelableExtra<Uri>("com.prilavik.one.PARTNER_URI")?.let {
            this.trackerUri = it
        } ?: throw IllegalStateException("Need to set tracker Uri intent extra for SurveyActivity first")
        // A missing id extra becomes -1 and goes to the repository unchanged. A null card or a
        // card without parsed data throws.
        val cardId = intent.getLongExtra("com.prilavik.one.Card.EXTRA_CARD_ID", -1)
        val card = CardRepository.getCard(cardId)
                ?:throw IllegalStateException("Could not retrieve survey card")
        val board = card.oneData
                ?: throw IllegalStateException("OneData needs to be parsed, before opening a survey.")

        // The field takes the card's own id, not the local extra value, and the closures below
        // read the field through this@SurveyActivity.
        this.cardId = card.cardId

        val viewModelFactory = SurveyViewModel.SurveyViewModelFactory(application, board, this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(SurveyViewModel::class.java)
        // The callbacks unregister themselves after their first detach, so fragments added after that
        // are not handled.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks(){
            override fun onFragmentAttached(fm: FragmentManager, fragment: Fragment, context: Context) {
                super.onFragmentAttached(fm, fragment, context)
                // Marks every fragment attached while these callbacks are registered as visible to
                // the user.
                fragment.userVisibleHint = true
            }

            override fun onFragmentDetached(fm: FragmentManager, fragment: Fragment) {
                super.onFragmentDetached(fm, fragment)
                fragment.userVisibleHint = false
                supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
            }
        }, false)

        // The board's reward is passed to the completion dialog only when showReward is true;
        // otherwise the dialog gets null.
        viewModel.messageListener = { message: CustomMessage?, showReward: Boolean ->
            val reward = if (showReward) board.reward else null
            TrackerCompletedFragment.newInstance(this@SurveyActivity.cardId, reward, message).show(supportFragmentManager, "TrackerCompletedFragment")
        }

        // The lambda passed here builds an error dialog, and its OK button finishes the activity.
        viewModel.observeState(this) {
            val dialogBuilder = AlertDialog.Builder(this@SurveyActivity)
            dialogBuilder.setTitle(R.string.error_text)
            dialogBuilder.setMessage(getString(R.string.survey_error_message))
            dialogBuilder.setPositiveButton(R.string.ok_text,
                    DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> finish() })
            dialogBuilder.show()
        }

        viewModel.surveyPresentLiveData.observe(this, Observer<Boolean> { surveyPresent ->
            val shouldBeInvisible = surveyPresent != true
            findViewById<AppBarLayout>(R.id.appbar).visibility =
                    if (shouldBeInvisible) View.INVISIBLE else View.VISIBLE
        })

        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
        }


        // The lifecycle owner lets LiveData bound in the layout update the views.
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)
        val listAdapter = QuestionAdapter(this)
        val recyclerview: NestedRecyclerView = findViewById(R.id.surveyrecycleview)
        val manager = SpeedyLinearLayoutManager(this)
        // When the list is detached from the window, its children go back to the view pool.
        manager.recycleChildrenOnDetach = true
        recyclerview.layoutManager = manager
        recyclerview.adapter = listAdapter
        // The scroll listener sends the user back to an unanswered question, and the snap helper
        // aligns one item after a fling.
        recyclerview.addOnScrollListener(SurveyScrollListener(application,
                viewModel,
                recyclerview))
        val snapHelper = SurveySnapHelper()
        snapHelper.attachToRecyclerView(recyclerview)

        // The view model gets the same list view, looked up again by id.
        viewModel.recyclerView = findViewById(R.id.surveyrecycleview)

        // Each new question list replaces the adapter's items through ListObserver.
        viewModel.questionsLiveData.observe(this, ListObserver<Any?>(listAdapter))
        // A retake request from the view model opens the Get Started fragment with showGetStart
        // false.
        viewModel.retakeCallback = {
            showGetStartedFragment(this@SurveyActivity.cardId, false)
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_informationfilledicon)

        // The header background follows the card's background style resource.
        findViewById<View>(R.id.top_bar_background).setBackgroundResource(card.getBackgroundStyle().resourceId)

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.survey_info_menu, menu)

        // Open the Get Started fragment from the navigation icon
        findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
                showGetStartedFragment(cardId, showGetStart = true)
            }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.close_survey_btn) {
            // Closing from the menu behaves like the back button.
            super.onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onPrimaryAction() {
        // The activity restarts with the same intent once the server has reset the quiz (a load
        // before that brought the old answers back), so onCreate reloads the card and view model.
        lifecycleScope.launch {
            // join suspends until the view model's retake job completes, so the restart happens
            // only after the reset has finished.
            viewModel.retakeQuiz().join()
            finish()
            startActivity(intent)
        }
    }

    override fun onSecondaryAction() {
        // The completed fragment's secondary action just closes the survey.
        finish()
    }

    /**
     * Shows the Get Started fragment unless it is already shown.
     */
    private fun showGetStartedFragment(cardId: Long, showGetStart: Boolean) {
        val fragmentTag = "TrackerGetStartedFragment"
        // The tag check keeps the navigation icon or the retake callback from stacking a second
        // copy while one is already in the fragment manager.
        if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
            TrackerGetStartedFragment.newInstance(trackerUri, cardId, showGetStart)
                .show(supportFragmentManager, fragmentTag)
        }
    }
}
