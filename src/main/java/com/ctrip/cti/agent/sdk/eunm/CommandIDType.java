/*
 * Request command identifiers, each stored as one byte: 0x20 through 0x44, then 0x50, 0x51, and
 * 0x99 for a failure. fromByte maps a received byte back to its constant by scanning values(), and
 * toByte gives the byte to send.
 */
package com.ctrip.cti.agent.sdk.eunm;

 public enum CommandIDType{
        REQ_SET_AGENT_STATE((byte) 0x20),
        REQ_QUERY_AGENT_STATE((byte) 0x21),
        REQ_MONITOR_DEVICE((byte) 0x22),
        REQ_STOP_MONITOR_DEVICE((byte) 0x23),
        REQ_MONITOR_ALL_DEVICE((byte) 0x24),
        REQ_STOP_MONITOR_ALL_DEVICE((byte) 0x25),
        REQ_ANSWER_CALL((byte) 0x26),
        REQ_HANGUP_CALL((byte) 0x27),
        REQ_HOLD_CALL((byte) 0x28),
        REQ_RETRIEVE_CALL((byte) 0x29),
        REQ_MAKE_CALL((byte) 0x2A),
        REQ_TRANSFER_CALL((byte) 0x2B),
        REQ_PICKUP_CALL((byte) 0x2C),
        REQ_ALTERNATE_CALL((byte) 0x2D),
        REQ_CONFERENCE_CALL((byte) 0x2E),
        REQ_CONSULTATION_CALL((byte) 0x2F),
        REQ_RECONNECT_CALL((byte) 0x30),
        REQ_MAKEPREDICTIVE_CALL((byte) 0x31),
        REQ_INSERT_CALL((byte) 0x32),
        REQ_CALL_INFO((byte) 0x33),
        @Deprecated REQ_CUTOFF_CALL((byte) 0x34),
        REQ_DIVERT_CALL((byte) 0x35),
        /**
         * @deprecated no longer support
         */
        @Deprecated REQ_CHANGE_PASSWORD((byte) 0x36),
        REQ_QUERY_QUEUE_INFO((byte) 0x37),
        /**
         * @deprecated no longer support
         */
        @Deprecated REQ_USER_DEFINE((byte) 0x38),
        /**
         * @deprecated no longer support
         */
        @Deprecated REQ_SELECTIVE_LISTENING_HOLD((byte) 0x39),
        /**
         * @deprecated no longer support
         */
        @Deprecated REQ_SELECTIVE_LISTENING_RETRIEVE((byte) 0x3A),
        REQ_SINGLE_STEP_CONFERENCE((byte) 0x3B),
        /**
         * @deprecated no longer support
         */
        @Deprecated REQ_QUERY_GROUP_INFO((byte) 0x3C),
        /**
         * @deprecated no longer support
         */
        @Deprecated REQ_SHAKE_HANDS((byte) 0x3D),
        REQ_QUERY_QUEUE_INFO_NEW((byte) 0x3E),
        /**
         * @deprecated no longer support
         */
        @Deprecated REQ_QUERY_TEL_INFO((byte) 0x3F),
        /**
         * @deprecated no longer support
         */
        @Deprecated REQ_QUERY_VDN_INFO((byte) 0x40),
        /**
         * @deprecated no longer support
         */
        @Deprecated REQ_MONITOR_TYPE((byte) 0x41),
        /**
         * @deprecated no longer support
         */
        @Deprecated REQ_STOP_MONITOR_TYPE((byte) 0x42),
        /**
         * @deprecated no longer support
         */
        @Deprecated REQ_HEART_BEAT((byte) 0x43),
        /**
         * @deprecated no longer support
         */
        @Deprecated REQ_QUERY_VERSION((byte) 0x44),
        /**
         * No constants exist for 0x45 through 0x4F, so fromByte returns null for those bytes.
         */
        REQ_SEND_DTMF_TONE((byte) 0x50),
        REQ_SEND_MUTE((byte) 0x51),
        /**
         * As a Java byte, 0x99 is -103. Code comparing toByte() with an unsigned value such as 153
         * will not match unless it masks with 0xFF.
         */
        REQ_FAILURE((byte) 0x99);

        private byte msgid;

        CommandIDType(byte msgid) {
            this.msgid = msgid;
        }


        /**
         * A linear search over every constant that returns null, rather than throwing, for any
         * byte with no constant.
         */
        public static CommandIDType fromByte(byte msgid) {
            for (CommandIDType type : CommandIDType.values()) {
                if (type.toByte() == msgid) {
                    return type;
                }
            }
            return null;
        }

        public byte toByte() {
            return msgid;
        }
    }
