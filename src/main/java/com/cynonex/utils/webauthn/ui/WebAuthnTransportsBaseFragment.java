/*
 * Shared base for the NFC and USB screens. In onViewCreated it reads the transport list, creates a
 * YubiKitManager and a CommonYubiKeyAction, and then runs that action on each key that subclasses
 * pass to onYubiKeyDevice. A final result is stored as the activity result and marked done, while
 * RESULT_CONTINUE leaves the screen open. MyCommandState turns a user-presence keep-alive into
 * remindTapKey, and a later continue result into remindContinue. Subclasses decide when to call
 * finishIfDone.
 */
package com.cynonex.utils.webauthn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cynonex.utils.StatusBarUtils;
import com.cynonex.utils.webauthn.BaseBindingFragment;
import com.cynonex.utils.webauthn.action.CommonYubiKeyAction;
import com.cynonex.utils.webauthn.action.YubiKeyPromptAction;
import com.taobao.weex.R;
import com.yubico.yubikit.android.YubiKitManager;
import com.yubico.yubikit.core.YubiKeyDevice;
import com.yubico.yubikit.core.application.CommandState;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WebAuthnTransportsBaseFragment<B extends ViewDataBinding>
        extends BaseBindingFragment<B> {
    private static final Logger LOGGER = LoggerFactory.getLogger("WebAuthnTransportsBaseFragment");
    /**
     * One state object serves every run on this screen, so awaitingTouch carries over from one key
     * run to the next.
     */
    protected final MyCommandState mCommandState = new MyCommandState();
    protected List<String> mSupportedTransports;
    protected YubiKitManager mYubiKit;
    protected YubiKeyPromptAction mAction;
    /**
     * Only provideResult sets this, and nothing resets it.
     */
    protected boolean mIsDone = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseArgs();
        setupStatusBar();

        // Both are created here, so subclasses must call super.onViewCreated before using them.
        // The USB screen uses them right after that call, and the NFC screen in onFragmentResume.
        mYubiKit = new YubiKitManager(mContext);
        mAction = new CommonYubiKeyAction();
    }

    private void setupStatusBar() {
        View view = findViewById(R.id.status_bar_view);
        StatusBarUtils.setStatusBar(mContext, view, false);
    }

    protected void parseArgs() {
        Bundle args = requireArguments();
        mSupportedTransports = args.getStringArrayList(("supported_transport"));
        if (mSupportedTransports == null) {
            mSupportedTransports = Collections.emptyList();
        }
    }

    protected void provideResult(int resultCode, Intent data) {
        LOGGER.info("resultCode: " + resultCode);
        // The result is set without finishing, so the NFC screen can first wait for the key to be
        // removed.
        mContext.setResult(resultCode, data);
        mIsDone = true;
    }

    protected void finishIfDone() {
        LOGGER.info("isDown: " + mIsDone);
        if (mIsDone) {
            mContext.finish();
        }
    }

    protected void onYubiKeyDevice(YubiKeyDevice device, Runnable runnable) {
        // The fragment arguments serve as the extras, so the action sees the "model" string.
        mAction.onYubiKey(device, getArguments(), mCommandState, result -> {
            if (result.first == YubiKeyPromptAction.RESULT_CONTINUE) {
                // remindContinue runs only if a touch prompt was shown. Clearing the flag lets the
                // next keep-alive prompt again.
                if (mCommandState.awaitingTouch) {
                    mContext.runOnUiThread(this::remindContinue);
                    mCommandState.awaitingTouch = false;
                }
            } else {
                provideResult(result.first, result.second);
            }
            // The runnable runs after every result, whether continue or final.
            runnable.run();
        });
    }

    protected void remindContinue() {

    }


    protected void remindTapKey() {

    }

    public class MyCommandState extends CommandState {
        public boolean awaitingTouch = false;

        @Override
        public void onKeepAliveStatus(byte status) {
            // Only the first STATUS_UPNEEDED triggers a prompt. Repeated keep-alives are ignored
            // until a continue result clears awaitingTouch.
            if (!awaitingTouch && status == STATUS_UPNEEDED) {
                awaitingTouch = true;
                mContext.runOnUiThread(WebAuthnTransportsBaseFragment.this::remindTapKey);
            }
        }
    }
}
