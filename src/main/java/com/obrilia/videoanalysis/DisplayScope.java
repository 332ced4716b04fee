package com.obrilia.videoanalysis;

/** The set of display states. */
public enum DisplayScope
{
    ALL, PROGRESS, NONE;
}
