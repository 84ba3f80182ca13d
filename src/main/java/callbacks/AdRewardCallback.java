package callbacks;

/** Told whether an ad, a reward or an image load succeeded. */
public interface AdRewardCallback {
    void onResult(boolean success);
}
