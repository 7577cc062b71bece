package com.quadavan.callback;

/** The app-wide callback the game registers with the SDK; used where no session callback is set. */
public interface QuadaVanCallback extends BKUserInfoCallback, BKActivityCallback, BKBannerCallback {
}
