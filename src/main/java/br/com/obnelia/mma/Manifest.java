package br.com.obnelia.mma;

/**
 * Automatically generated file. DO NOT MODIFY
 */
@SuppressWarnings("javadoc")
public final class Manifest {
    public static final class permission {
        /**
         * Permission name for cloud-to-device messages, built from the app package.
         */
        public static final String C2D_MESSAGE="br.com.obnelia.mma.permission.C2D_MESSAGE";
    }
}
