package com.cv.media.m.player.subtitle;

import com.cv.media.m.player.play.ui.EmbSub;
import com.cv.media.subtitle.model.SubtitleModel;

/** The subtitle on screen: the embedded track EmbSub delivers, or none. */
public class SubtitleManager {
    public SubtitleModel getSubtitle() {
        return EmbSub.isActive() ? new SubtitleModel((String) EmbSub.trackNames.get(EmbSub.choice - 1)) : null;
    }
}
