package com.google.crypto.tink.shaded.protobuf;

/** Tink's shaded protobuf ByteString under its shipped name; only named in BasePlayer's signatures. */
public abstract class j_2 {
}
