package com.dalbetix.calendar;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Built from the package name plus the C2D_MESSAGE permission suffix.
         */
        public static final String C2D_MESSAGE="com.dalbetix.calendar.permission.C2D_MESSAGE";
    }
}
