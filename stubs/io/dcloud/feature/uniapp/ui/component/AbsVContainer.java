package io.dcloud.feature.uniapp.ui.component;

/** Stand-in for the uni-app (DCloud) SDK: a component that holds others. */
public class AbsVContainer {
}
