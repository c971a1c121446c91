/*
 * Sends an SMTP message with an HTML body and file attachments, deriving both the mail server and
 * the sender address from the local machine's DNS domain. mailMe addresses the message from and to
 * the current OS user at that domain and passes it to sendMail, which builds a multipart message
 * and hands it to Transport.
 */
package utils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Mailer {

    /**
     * Removes the leading "host." from the canonical name, so "build01.corp.local" with host
     * "build01" gives "corp.local". replaceAll treats the host name as a regex, where '.' matches
     * any character. When the canonical name has no domain it is returned whole. A lookup failure
     * is logged and gives "".
     */
    String getDomainName() {
        String domainName = "";

        try {
            String fullHostName = InetAddress.getLocalHost().getCanonicalHostName();
            String hostName = InetAddress.getLocalHost().getHostName();
            domainName = fullHostName.replaceAll(hostName + ".", "");
            
        } catch (UnknownHostException ex) {
            Logger.getLogger(Mailer.class.getName()).log(Level.SEVERE, null, ex);
        }

        return domainName;

    }

    String getUserMailAddr() {

        String userName = System.getProperty("user.name");
        String domainName = getDomainName();

        return userName + "@" +  domainName;
    }

    String getSMTPServer() {

        String domainName = getDomainName();

        return "mail." + domainName;

    }

    public void mailMe(String subject, String body, File[] attachments) throws Exception {

        String toAddress = getUserMailAddr();
        String fromAddress = getUserMailAddr();

        sendMail(toAddress, fromAddress, subject, body, attachments);
    }

    public void sendMail(String to, String from, String subject, String body, File[] attachments) throws Exception {
        String toAddress = to;
        String fromAddress = from;

        Properties props = new Properties();
        String smtpServer = getSMTPServer();
        props.setProperty("mail.smtp.host", smtpServer);

        // Set up the default Session object; Transport.send falls back to it
        Session.getDefaultInstance(props, null);

        // Create a MimeMessage object without a session.
        Message message = new MimeMessage((Session) null);

        // Set From: header field of the header.
        message.setFrom(new InternetAddress(fromAddress));

        // Set To: header field of the header.
        message.addRecipient(Message.RecipientType.TO,
                new InternetAddress(toAddress));

        // Set Subject: header field
        message.setSubject(subject);
        // Create the message part
        Multipart multipart = new MimeMultipart();

        BodyPart bodyPart = new MimeBodyPart();
        bodyPart.setContent(body, "text/html; charset=utf-8");

        multipart.addBodyPart(bodyPart);

        // Each file becomes its own part after the body. A null array throws NullPointerException,
        // and an empty one sends the body alone. FileDataSource reads the file only when the
        // message is written out, so a missing file fails inside Transport.send.
        for (File attachment : attachments) {

            bodyPart = new MimeBodyPart();
            DataSource source = new FileDataSource(attachment.getAbsolutePath());
            bodyPart.setDataHandler(new DataHandler(source));
            bodyPart.setFileName(attachment.getName());
            multipart.addBodyPart(bodyPart);

        }

        // Send the complete message parts
        message.setContent(multipart);

        // Send message
        Transport.send(message);

    }

    /**
     * Sends a fixed subject and body with three hard-coded attachment paths to the current user,
     * logging any failure.
     */
    public static void main(String[] args) {
        
        try {

            String subject = "ProbeIT Report";
            String body = "Please find attached ProbeIT report.";

            File[] attachments = {new File("c:\\Test.xls"), new File("c:\\Test.xlsx"), new File("c:\\contractdetail#51905962.xls")};

            Mailer mailer = new Mailer();
            mailer.mailMe(subject, body, attachments);
            
        } catch (Exception ex) {
            Logger.getLogger(Mailer.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
