package com.longtailvideo.jwplayer.model;

import com.longtailvideo.jwplayer.media.items.MediaItem;

import java.util.ArrayList;

/**
 * A list holding exactly the one item given when it is built.
 */
final class PlayerState$1
    extends ArrayList<MediaItem>
{
	final PlayerState playerState;
	final MediaItem item;

    PlayerState$1(PlayerState playerstate, MediaItem item)
    {
        super();
        playerState = playerstate;
        this.item = item;
        add(item);
    }
}
