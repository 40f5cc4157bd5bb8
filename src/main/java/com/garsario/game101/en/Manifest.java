package com.garsario.game101.en;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String PAYMENT_BROADCAST_PERMISSION="com.your.domain.PAYMENT_BROADCAST_PERMISSION";
    }
}
