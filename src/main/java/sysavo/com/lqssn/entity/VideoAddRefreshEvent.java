package sysavo.com.lqssn.entity;

/** Asks the home tab to reload its media list. */
public class VideoAddRefreshEvent {
}
