/*
 * Empty Base subclass that Diary and Tip extend, making both Serializable.
 */
package com.torrotor.hr.model;

public class SynBean extends Base {
}
