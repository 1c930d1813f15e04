/*
 * Empty marker interface that several listener interfaces extend as a shared supertype.
 */
package com.talvaFen.listener;

public interface BaseUIListener {

}
