package sysavo.com.lqssn.entity;

/** Asks the home tab to stop its player. */
public class StopAudioEvent {
}
