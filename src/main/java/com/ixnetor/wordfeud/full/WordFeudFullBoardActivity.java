/*
 * Board screen variant that overrides the ad hook with an empty method.
 */
package com.ixnetor.wordfeud.full;

import com.ixnetor.wordfeud.lib.BoardActivity;

public class WordFeudFullBoardActivity extends BoardActivity {
    @Override public void maybeShowAd() { }
}
