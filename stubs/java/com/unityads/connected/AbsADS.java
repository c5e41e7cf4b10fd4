package com.unityads.connected;

/**
 * Stand-in for the game's ads bridge: the callbacks the game makes to the app.
 */
public interface AbsADS {
    void onShare();

    void onRate();

    void onGamePause();

    void onGameResume();

    void onGameOver();

    void onGameNextLevel();

    void onExit();

    void onShowInteristitial();

    void onShowBanner(int mode);

    void onShowBanner();

    void onHideBanner();

    void onShowMore();

    void onGameMenuHome();

    void onBuy(int index);

    void onBuy(String pid);

    void onShowVideo(int mode);

    void onShowVideo(String name);

    void onShowVideo();

    void onShowToast();

    void onShowAd(String name);

    void openURL();

    void onShowRewardVideo();

    void onRequestAd();

    void onPlayAgain();
}
