package com.google.crypto.tink.shaded.protobuf;

import java.io.IOException;

/** Tink's shaded InvalidProtocolBufferException under its shipped name. */
public class F_2 extends IOException {
}
