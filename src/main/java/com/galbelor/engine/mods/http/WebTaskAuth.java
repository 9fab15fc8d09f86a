/*
 * Answers every authentication challenge with the wrapped WebTask's username and password, read at
 * challenge time, so later field changes take effect.
 */
package com.galbelor.engine.mods.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class WebTaskAuth extends Authenticator {
  WebTask webTaskInstance;


  WebTaskAuth(WebTask webTaskInstance) {
    this.webTaskInstance = webTaskInstance;
  }

  protected PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(webTaskInstance.username,
        (webTaskInstance.password).toCharArray());
  }
}
