/*
 * Stand-in for the Mailer class of com.protactile.mailer, the maker's mail library (not available).
 * Sends an Email through javax.mail with the SMTP settings of the system properties
 * (mail.smtp.host, mail.smtp.port; javax.mail uses localhost:25 when they are absent).
 */
package com.protactile.mailer;

import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.Transport;

public class Mailer {

    public static void sendMailParametred(Email email) throws MessagingException {
        email.message.setContent(email.content);
        email.message.setSentDate(new Date());
        Transport.send(email.message);
    }
}
