package com.oplus.engineermode.ofcp.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * Class for AutoTest Engineer Mode Codec Factory with AutoTest And Old MMI protocols.
 */
public class AutoTestCodecFactory implements ProtocolCodecFactory {
    /**
     * Each call returns a new decoder and encoder. Neither has fields beyond constants, so no
     * state is shared between sessions.
     */
    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return new AutoTestRequestDecoder();
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return new AutoTestResponseEncoder();
    }
}
