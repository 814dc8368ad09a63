/*
 * Stand-in for the Email class of com.protactile.mailer, the maker's mail library (not available).
 * Written over javax.mail; it holds the members the program calls. Sent by Mailer.
 */
package com.protactile.mailer;

import java.io.UnsupportedEncodingException;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Email {

    final MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
    final MimeMultipart content = new MimeMultipart();

    public void setFromAddress(String name, String address) throws MessagingException, UnsupportedEncodingException {
        message.setFrom(new InternetAddress(address, name, "UTF-8"));
    }

    public void addRecipient(String name, String address, Message.RecipientType type)
            throws MessagingException, UnsupportedEncodingException {
        message.addRecipient(type, new InternetAddress(address, name, "UTF-8"));
    }

    public void setSubject(String subject) throws MessagingException {
        message.setSubject(subject, "UTF-8");
    }

    public void setTextHTML(String html) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        part.setContent(html, "text/html; charset=UTF-8");
        content.addBodyPart(part, 0);
    }

    public void addAttachment(String name, DataSource source) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(source));
        part.setFileName(name);
        content.addBodyPart(part);
    }
}
