/*
 * Shows a one-to-one chat conversation that loads older messages page by page from the API helper,
 * receives new messages over the shared STOMP client held by MainActivity, and sends typed
 * messages back over it. Messages live in one list shared with the adapter, newest at index 0,
 * shown at the bottom by a reversed layout. Socket subscriptions go into a composite disposable
 * stored on MainActivity's companion, which is replaced before each connect and disposed in
 * onDestroy. The order in onCreate matters: the user is parsed before getBundleData reads its paid
 * flag, and getBundleData sets uuid before connectStomp builds the topic path. The peer's rejected
 * flag and the user's paid flag gate most actions.
 */
package com.fenlelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenlelia.R;
import com.fenlelia.adapter.MessagesAdapter;
import com.fenlelia.api.BaseAPIHelperAuth;
import com.fenlelia.base.AppBaseActivity;
import com.fenlelia.base.FenleLiaApplication;
import com.fenlelia.model.ChatHistory;
import com.fenlelia.model.ChatProfileDTO;
import com.fenlelia.model.ProfileDTO;
import com.fenlelia.model.User;
import com.fenlelia.util.AppAndroidUtils;
import com.fenlelia.util.AppCircleImageView;
import com.fenlelia.util.AppConstants;
import com.fenlelia.util.AppPreferenceStorage;
import com.fenlelia.util.EndlessRecyclerViewScrollListener;
import com.fenlelia.util.ImageUtils;
import com.fenlelia.util.SneakerUtils;
import com.fenlelia.view.EditText;
import com.fenlelia.view.TextView;

import io.reactivex.CompletableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Objects;

public class ChatActivity extends AppBaseActivity {

    private static String TAG = ChatActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TextView toolbarTitle;

    private TextView textViewTitle;
    private TextView textViewSubTitle;
    private ImageView imageViewBackArrow;
    /**
     * Read from the intent extra "model". Its rejected flag is checked by every click handler and
     * by getBundleData.
     */
    private ChatProfileDTO profileDTO;

    private AppCircleImageView imageViewProfileIcon;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private EditText editTextMessage;
    private RelativeLayout llMsgCompose;
    private ImageView buttonSend;
    /**
     * Index 0 holds the newest message. Live messages are inserted at 0, and history pages, which
     * are older, are appended at the end.
     */
    private ArrayList<ChatHistory> listMessages = new ArrayList<>();
    private MessagesAdapter mAdapter;
    private LinearLayout llBecomePaidMember;

    /**
     * Conversation id used in the topic path, the send destination and the history request.
     */
    private String uuid;
    /**
     * Parsed from the stored user JSON. Its paid flag decides whether sending is allowed and
     * whether the upgrade banner shows.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        getWindow().setBackgroundDrawableResource(R.drawable.bg_whatsapp_background);

        user = new User().stringToJson(AppPreferenceStorage.INSTANCE.getUserModel());
        // Disposes anything left in the shared container and installs a fresh one before any new
        // subscription is added.
        resetSubscriptions();
        initView();
        getBundleData();
        setUpViewListener();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // With reverse layout and stack-from-end, adapter position 0 sits at the bottom, so the
        // newest message (index 0) appears at the bottom, just above the compose bar.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new MessagesAdapter(listMessages);
        recyclerView.setAdapter(mAdapter);

        // Scrolling toward the top (older messages) asks for the next page. Page 0 is already
        // requested in getBundleData.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager, EndlessRecyclerViewScrollListener.LoadOnScrollDirection.TOP) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                getChatHistory(currentPage);
            }
        });
        connectStomp();
    }

    /**
     * Does nothing when the shared client is null. Any exception while subscribing is only
     * printed, so the screen stays usable without live updates.
     */
    private void connectStomp() {
        try {
            if (MainActivity.Companion.getMStompClient() != null) {
                // Resetting first keeps repeated calls from the send button from stacking
                // duplicate lifecycle and topic subscriptions.
                resetSubscriptions();
                Disposable disposable = MainActivity.Companion.getMStompClient().lifecycle()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(throwable -> Log.e(TAG, "Throwable " + throwable.getMessage()))
                        .subscribe(lifecycleEvent -> {
                            switch (lifecycleEvent.getType()) {
                                case OPENED:
                                    Log.e(TAG, "Stomp connection Open");
                                    break;
                                case ERROR:
                                    Log.e(TAG, "Stomp connection error", lifecycleEvent.getException());
                                    break;
                                case CLOSED:
                                    Log.e(TAG, "Stomp connection Closed");
                                    // This disposes every subscription in the shared container,
                                    // including this one and the topic. connectStomp runs again
                                    // when a send reconnects the socket, which resubscribes.
                                    resetSubscriptions();
                                    break;
                                case FAILED_SERVER_HEARTBEAT:
                                    Log.e(TAG, "Stomp connection Failed Server Hearbeat");
                                    break;
                            }
                        }, throwable -> Log.e(TAG, "Error on subscribe topic", throwable));
                if (MainActivity.Companion.getCompositeDisposable() != null)
                    MainActivity.Companion.getCompositeDisposable().add(disposable);
                // ****************** Receive ******************
                Disposable topic = MainActivity.Companion.getMStompClient().topic("/topic/private.chat." + uuid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(err -> Log.e(TAG, "Throwable " + err.getMessage()))
                        .subscribe(topicMessage -> {
                            Log.d(TAG, "Received " + topicMessage.getPayload());
                            // Each payload is expected to be a JSON ChatHistory object.
                            ChatHistory resObj = new Gson().fromJson(topicMessage.getPayload(), ChatHistory.class);
                            appendMessage(resObj);
                        }, throwable -> {
                            Log.e(TAG, "Error on subscribe topic", throwable);
                        });
                MainActivity.Companion.getCompositeDisposable().add(topic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts at index 0 so the message shows at the bottom, then refreshes the whole adapter and
     * scrolls to position 0.
     */
    private void appendMessage(ChatHistory message) {
        runOnUiThread(() -> {
            listMessages.add(0, message);
            mAdapter.notifyDataSetChanged();
            scrollToBottom();
        });
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewSubTitle = findViewById(R.id.textViewSubTitle);

        imageViewBackArrow = findViewById(R.id.imageViewBackArrow);
        imageViewProfileIcon = findViewById(R.id.imageViewProfileIcon);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.messagesRecyclerView);
        editTextMessage = findViewById(R.id.editTextMessage);
        llMsgCompose = findViewById(R.id.llMsgCompose);
        buttonSend = findViewById(R.id.buttonSend);
        llBecomePaidMember = findViewById(R.id.llBecomePaidMember);
    }

    private void setUpViewListener() {
        imageViewBackArrow.setOnClickListener(v -> onBackPressed());
        toolbarTitle.setOnClickListener(v -> {
            // Only an explicit false counts as not rejected. A null flag is handled like a
            // rejected profile and shows the error.
            if (profileDTO.getRejected() != null && !profileDTO.getRejected()) {
                openUserProfile();
            } else {
                SneakerUtils.error(this, getString(R.string.hint_rejected_profile));
            }
        });
        imageViewProfileIcon.setOnClickListener(v -> {
            if (profileDTO.getRejected() != null && !profileDTO.getRejected()) {
                openUserProfile();
            } else {
                SneakerUtils.error(this, getString(R.string.hint_rejected_profile));
            }
        });
        // The banner click does nothing unless the profile is explicitly not rejected.
        llBecomePaidMember.setOnClickListener(v -> {
            if (profileDTO.getRejected() != null && !profileDTO.getRejected()) {
                openPlanActivity();
            }
        });
        // Any layout change, such as the keyboard resizing the list, scrolls back to the newest
        // message.
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> scrollToBottom());
        buttonSend.setOnClickListener(v -> {
            if (profileDTO.getRejected() != null && !profileDTO.getRejected()) {
                // With no network the click does nothing and shows no message.
                if (AppAndroidUtils.INSTANCE.isNetWorkAvailable()) {
                    // Reconnects only when a client exists but is disconnected, then resubscribes
                    // through connectStomp so incoming messages keep arriving.
                    if (MainActivity.Companion.getMStompClient() != null && !MainActivity.Companion.getMStompClient().isConnected()) {
                        MainActivity.Companion.onlyConnectSocket(this);
                        connectStomp();
                    }
                    // A null paid flag counts as unpaid and opens the upgrade dialog instead of
                    // sending.
                    if (user.getPaid() != null && user.getPaid()) {
                        sentMessageViaStomp();
                    } else {
                        showUpgradeDialog();
                    }
                }
            } else {
                SneakerUtils.error(this, getString(R.string.hint_rejected_profile));
            }
        });
    }

    /**
     * Blank input sends nothing. If getText returned null, requireNonNull throws, and the catch
     * block swallows it.
     */
    private void sentMessageViaStomp() {
        try {
            if (Objects.requireNonNull(editTextMessage.getText()).length() > 0) {
                ChatHistory chatHistory = new ChatHistory();
                chatHistory.setToProfileId(profileDTO.getProfileId());
                chatHistory.setFromProfileId(user.getProfileId());
                chatHistory.setUuid(uuid);
                chatHistory.setMessage(editTextMessage.getText().toString());
                if (MainActivity.Companion.getMStompClient() != null) {
                    MainActivity.Companion.getMStompClient().send("/app/private.chat." + uuid, new Gson().toJson(chatHistory))
                            .compose(applySchedulers())
                            .doOnError(err -> Log.e(TAG, "Throwable " + err.getMessage()))
                            .subscribe(() -> {
                                // The input is cleared only after the send completes. On failure
                                // the text stays in the box so the user can retry.
                                editTextMessage.setText("");
                                Log.d(TAG, "STOMP echo send successfully");
                            }, throwable -> {
                                Log.e(TAG, "Error send STOMP echo", throwable);
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests pages of 10 messages for this uuid and does nothing if the API helper is null. For
     * example, with 10 messages loaded and 10 returned, the new rows are announced as inserted at
     * positions 10 to 19, above the existing ones on screen.
     */
    private void getChatHistory(int page) {
        if (FenleLiaApplication.Companion.getApiHelper() != null) {
            FenleLiaApplication.Companion.getApiHelper().getUserChatHistory(new BaseAPIHelperAuth.OnRequestComplete<ArrayList<ChatHistory>>() {
                        @Override
                        public void onSuccess(ArrayList<ChatHistory> response) {
                            int insertStart = listMessages.size();
                            listMessages.addAll(response);
                            mAdapter.notifyItemRangeInserted(insertStart, response.size());
                            // Only the first page jumps to the newest message, so loading older
                            // pages does not pull the user away from where they scrolled.
                            if (page == 0) scrollToBottom();
                        }

                        @Override
                        public void onFailure(String error, int code) {
                            // Failures with a null or empty error text are silent.
                            if (error != null && !error.isEmpty())
                                SneakerUtils.error(ChatActivity.this, error);
                        }
                    },
                    uuid, page, 10);
        }
    }

    private void scrollToBottom() {
        // Position 0 is the newest message, drawn at the bottom because of the reversed layout.
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Sends are subscribed on the io scheduler and their results delivered on the main thread, so
     * the success callback can touch the EditText.
     */
    protected CompletableTransformer applySchedulers() {
        return scheduler -> scheduler
                .unsubscribeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * GET BUNDLE DATA
     */
    private void getBundleData() {
        profileDTO = getIntent().getParcelableExtra("model");
        uuid = getIntent().getStringExtra("uuid");
        // The uuid is stored as the recent chat while the screen is open and reset to an empty
        // string in onDestroy.
        AppPreferenceStorage.INSTANCE.saveRecentChatUserUUID(uuid);
        setUpToolBar();
        getChatHistory(0);
        if (user.getPaid() != null && user.getPaid()) {
            llBecomePaidMember.setVisibility(View.GONE);
        } else {
            llBecomePaidMember.setVisibility(View.VISIBLE);
        }

        // Only an explicit true disables input and forces the banner visible, even for paid users.
        // A null flag leaves input enabled, though the click handlers still block sending.
        if (profileDTO.getRejected() != null && profileDTO.getRejected()) {
            editTextMessage.setEnabled(false);
            buttonSend.setEnabled(false);
            textViewTitle.setText(getString(R.string.hint_you_can_not_see_the_rejected_profile));
            textViewSubTitle.setText(getString(R.string.hint_rejected_profile));
            llBecomePaidMember.setVisibility(View.VISIBLE);
        }
    }


    /**
     * SET UP TOOLBAR
     */

    private void setUpToolBar() {
        // Title text and photo are set only when the support action bar exists.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            ab.setDisplayShowTitleEnabled(false); // hide the original title
            toolbarTitle.setText(profileDTO.getDisplayName());
            ImageUtils.INSTANCE.setUrlToAppCircleImageView(this, profileDTO.getPhoto(), imageViewProfileIcon, progressBar);
        }
    }

    /**
     * MENU ITEM LISTENER
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu

        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_call:
                if (profileDTO.getRejected() != null && !profileDTO.getRejected()) {
                    openContactDialog();
                } else {
                    SneakerUtils.error(this, getString(R.string.hint_rejected_profile));
                }
                // Returning true marks these items as handled. Other items fall through to the
                // superclass.
                return true;
            case R.id.action_view_profile:
                if (profileDTO.getRejected() != null && !profileDTO.getRejected()) {
                    openUserProfile();
                } else {
                    SneakerUtils.error(this, getString(R.string.hint_rejected_profile));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-reads the user from storage rather than using the field. Unpaid users get the upgrade
     * dialog. Verified users get the contact lookup. Explicitly unverified users with a non-empty
     * government id are shown the pending-verification notice. Everyone else, including a null
     * verified flag, is asked to upload a document.
     */
    private void openContactDialog() {
        User user = new User().stringToJson(AppPreferenceStorage.INSTANCE.getUserModel());
        String profileImage = profileDTO.getPhoto();

        if (user.getPaid() == null || !user.getPaid()) {
            showUserUpgradeDialog(profileDTO.getDisplayName(), profileImage);
        } else {
            if (user.getVerified() != null && user.getVerified()) {
                getContactDetailsByProfileId(profileDTO.getProfileId(), profileDTO.getDisplayName(), profileImage);
            } else if (user.getVerified() != null && !user.getVerified() && user.getGovtId() != null && !user.getGovtId().isEmpty()) {
                showPendingForVerification();
            } else {
                showUploadDocumentDialog();
            }
        }
    }

    /**
     * OPEN USER PROFILE
     */
    private void openUserProfile() {
        // Builds a minimal profile carrying only the id and display name for the details screen.
        ProfileDTO profileDTO2 = new ProfileDTO();
        profileDTO2.setProfileId(profileDTO.getProfileId());
        profileDTO2.setDisplayName(profileDTO.getDisplayName());
        openUserProfileDetailsActivity(profileDTO2, 959595);
    }

    /**
     * Disposes the old container and replaces it, because a disposed CompositeDisposable
     * immediately disposes anything added to it later.
     */
    private void resetSubscriptions() {
        if (MainActivity.Companion.getCompositeDisposable() != null)
            MainActivity.Companion.getCompositeDisposable().dispose();
        MainActivity.Companion.setCompositeDisposable(new CompositeDisposable());
    }

    @Override
    protected void onDestroy() {
        // The shared container is left disposed, not replaced, until the next resetSubscriptions
        // call.
        if (MainActivity.Companion.getCompositeDisposable() != null)
            MainActivity.Companion.getCompositeDisposable().dispose();
        AppPreferenceStorage.INSTANCE.saveRecentChatUserUUID("");
        super.onDestroy();
    }

    /**
     * SET RESULT AND FINISH ACTIVITY
     */
    @Override
    public void onBackPressed() {
        // Returns the app's result code with an empty intent, then finishes and plays the
        // top-to-bottom exit animation.
        setResult(AppConstants.RESULT_CODE, new Intent());
        finish();
        AppAndroidUtils.INSTANCE.startTopToBottomAnimation(this);
    }
}
