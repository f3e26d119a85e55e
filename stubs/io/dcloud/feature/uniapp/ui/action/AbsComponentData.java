package io.dcloud.feature.uniapp.ui.action;

/** Stand-in for the uni-app (DCloud) SDK: the attributes a component is created with. */
public class AbsComponentData {
}
