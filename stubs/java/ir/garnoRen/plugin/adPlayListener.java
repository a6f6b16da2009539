// Stand-in for the adPlay ad SDK's listener (an ad service, not rebuilt).
package ir.garnoRen.plugin;

public interface adPlayListener {

    void onAdComplete(boolean rewardBase);

    void onAdAvailable(boolean rewardBase);

    void onAdFail();

    void onInstallationComplete();
}
