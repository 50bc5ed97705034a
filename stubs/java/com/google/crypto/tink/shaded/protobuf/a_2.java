package com.google.crypto.tink.shaded.protobuf;

/** Tink's shaded protobuf message type under its shipped name; only named in BasePlayer's signatures. */
public interface a_2 {
}
