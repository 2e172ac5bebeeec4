/*
 * Empty Serializable root type; SynBean and other model classes extend it.
 */
package com.torrotor.hr.model;

import java.io.Serializable;

public class Base implements Serializable {
}
