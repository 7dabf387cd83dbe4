package app.vpn.request;

import app.core.AppUtils;

import free.vpn.siavpn.R;

/**
 * Shows an "identity invalid" toast to the user.
 */
public final class IdentityInvalidTask implements Runnable {

    /**
     * Stateless, so one shared instance is posted whenever an identity is rejected.
     */
    public static final IdentityInvalidTask INSTANCE = new IdentityInvalidTask();

    private IdentityInvalidTask() {
    }

    @Override
    public void run() {
        AppUtils.showToast(R.string.identity_invalid);
    }
}
