/*
 * Single-method callback that delivers one new feedback message string to its implementer.
 */
package com.valdatia.Valdatia_app.Interfaces;

public interface FeedbackInterface {
    void feedbackChanged(String newMessage);
}
