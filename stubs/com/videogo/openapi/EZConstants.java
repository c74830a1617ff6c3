/*
 * Plain values only; each video level's number comes back unchanged from getVideoLevel.
 */
package com.videogo.openapi;

// Stand-in for the Ezviz open SDK's EZConstants: video levels, PTZ commands and the player's message codes.
public class EZConstants {
    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET(0), VIDEO_LEVEL_BALANCED(1), VIDEO_LEVEL_HD(2);
        private final int level;

        EZVideoLevel(int level) {
            this.level = level;
        }

        public int getVideoLevel() {
            return level;
        }
    }

    public enum EZPTZAction {EZPTZActionSTART, EZPTZActionSTOP}

    public enum EZPTZCommand {EZPTZCommandLeft, EZPTZCommandRight, EZPTZCommandUp, EZPTZCommandDown}

    public static class EZRealPlayConstants {
        public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
        public static final int MSG_REALPLAY_PLAY_FAIL = 103;
        public static final int MSG_REMOTEPLAYBACK_PLAY_FINISH = 201;
        public static final int MSG_REMOTEPLAYBACK_PLAY_SUCCESS = 205;
        public static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;
    }
}
