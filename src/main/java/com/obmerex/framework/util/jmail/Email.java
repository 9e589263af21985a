/*
 * Builds and sends one email through JavaMail from the values held in its fields. The constructor
 * copies host, sender and JNDI settings from the admin-related fields and fills in defaults.
 * Callers then use the setters for recipients, subject, text, HTML options, attachments and
 * credentials before calling send. send checks the host, opens a session with or without an
 * authenticator, adds recipients and sender, lays out the body as plain text, HTML or multipart
 * with attachments, and hands the message to Transport. Every failure inside send is logged and
 * rethrown as EmailException.
 */
package com.obmerex.framework.util.jmail;

import com.obmerex.framework.exception.EmailException;
import com.obmerex.framework.util.commons.Utilities;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * <br>Descripcion: Clase para enviar los mensajes emails
 */
public class Email {

    private String host; // Nombre o direccion del host
    private String jndiName; //Nombre JNDI proveedor de Sesion de conexion con el email
    private boolean debug; // Mostrar Info de la session
    private String from, nameFrom; // Del
    /**
     * The single-address setters wrap the value in a one-element array; the array setters store
     * the caller's own array.
     */
    private String[] to, cc, bcc; // Para // Con copia // Con copia oculta
    private String subject; // Asunto
    private String text; // Cuerpo de Mensaje
    private boolean html; // true = formato html
    private String htmlFontFace; // Fuente
    private String htmlFontSize; // Tamano de fuente
    private boolean attachment; // Tiene uno o mas archivos?
    private String attachmentFile[]; // Ruta del Archivo
    private String authUser; // Usuario
    private String authPassword; // Password
    private String protocol; // Protocolo
    private boolean auth; // Autenticacion
    /**
     * Sent as the X-Priority header; setPriorityLevel caps values above 9.
     */
    private int priorityLevel; // Nivel de prioridad del correo
    private static Logger logger = Logger.getLogger(Email.class.getName());

    /**
     * admin, jndi and adminName are read by the constructor through their getters as the sources
     * for sender, user and JNDI name.
     */
    private String admin;
    private String adminPsw; // No usado
    private String jndi;
    private String adminName;

    /**
     * Constructor de la clase Email
     * <br>Descripcion: Carga todos los parametros iniciales y asigna valores por defecto
     *
     */
    public Email() throws EmailException {

        try{

        // These getters read fields of the object under construction, which are still null here.
        // So host, authUser, jndiName, from and nameFrom all start as null, and setHost must be
        // called before send can succeed.
        this.host = getHost();
       logger.debug(this.host);

        this.authUser = getAdmin();
        logger.debug(authUser);

        this.jndiName = getJndi();

        this.from = getAdmin();
        logger.debug(this.from);

        this.nameFrom = getAdminName();
        logger.debug(this.nameFrom);

        this.protocol = "mail.smtp.host";

        }catch(Exception e){

            // Any failure while loading is logged and wrapped, with its cause, in EmailException.
            logger.error(e.getMessage(), e);
            throw new EmailException("No se pudo cargar parámetros inciales de Envio de emails",e);
        }
        // Defaults applied after loading: session debug on, plain text, Arial/Helvetica at size 2
        // for HTML, authentication on, priority 4, and no recipients, subject, text or
        // attachments.
        this.debug = true;
        this.to = null;
        this.cc = null;
        this.bcc = null;
        this.subject = null;
        this.text = null;
        this.html = false;
        this.htmlFontFace = "Arial, Helvetica";
        this.htmlFontSize = "2";
        this.attachment = false;
        this.attachmentFile = null;
        this.auth = true;
        this.priorityLevel = 4;
    }


     /**
     * Enviar el email
     * @throws EmailException
     */

    public void send() throws EmailException {
        try {
            String mailer = "smtpsend";
            // A copy for this send only, with the system properties (mail.smtp.port, ...) as defaults.
            Properties props = new Properties(System.getProperties());

            // Checked first, so a missing host fails before any session is created.
            if (Utilities.isNull(getHost())) {
                throw new MessagingException("No se ha especificado un \"Host\" ");
            }

            props.put("mail.transport.protocol", getProtocol());
            props.put("mail.smtp.host", getHost());

            Session session = null;

            // Session.getInstance makes a new session on each send. The authenticator captures
            // authUser and authPassword as they are at this moment, so later setter calls do not
            // affect this session.
            if (isAuth()) {
                props.put("mail.smtp.auth", "true");
                session = Session.getInstance(props, new EmailAuthenticator(this.getAuthUser(), this.getAuthPassword()));
            } else {
                session = Session.getInstance(props, null);
            }

            session.setDebug(getDebug());

            Message msg = new MimeMessage(session);

            // All message building happens only when to is set; otherwise the final else throws a
            // MessagingException for the missing recipient.
            if (!Utilities.isNull(this.to)) {

                InternetAddress toAddrs[] = new InternetAddress[to.length];
                for (int i = 0; i < to.length; i++) {
                    // Each InternetAddress parses its string and throws AddressException on bad
                    // syntax, which the outer catch wraps.
                    toAddrs[i] = new InternetAddress(to[i]);
                }
                msg.setRecipients(Message.RecipientType.TO, toAddrs);

                if (!Utilities.isNull(getCc())) {
                    InternetAddress ccAddrs[] = new InternetAddress[cc.length];
                    for (int i = 0; i < cc.length; i++) {
                        ccAddrs[i] = new InternetAddress(cc[i]);

                    }
                    msg.setRecipients(Message.RecipientType.CC, ccAddrs);
                }

                if (!Utilities.isNull(getBcc())) {
                    InternetAddress bccAddrs[] = new InternetAddress[bcc.length];
                    for (int i = 0; i < bcc.length; i++) {
                        bccAddrs[i] = new InternetAddress(bcc[i]);

                    }
                    msg.setRecipients(Message.RecipientType.BCC, bccAddrs);
                }

                if (!Utilities.isNull(getSubject())) {
                    msg.setSubject(getSubject());
                }

                // The sender is from, or authUser when from is null; with both null the send stops
                // here. nameFrom becomes the display name and may be null.
                if (Utilities.isNull(getFrom()) && Utilities.isNull(getAuthUser())) {
                    throw new MessagingException("\"From\" no se ha especificado");
                }

                if (Utilities.isNull(getFrom())) {
                    msg.setFrom(new InternetAddress(this.getAuthUser(), this.nameFrom));

                } else {
                    msg.setFrom(new InternetAddress(this.getFrom(), this.nameFrom));

                }

                Multipart multipart = null;
                BodyPart bodypart = null;

                // A multipart body is used only when the attachment flag is on and files are set.
                // With the flag on but no files, the text-only branch below runs instead.
                if (getAttachment() && !Utilities.isNull(getAttachmentFile())) {

                    multipart = new MimeMultipart();

                    if (!Utilities.isNull(getText())) {
                        bodypart = new MimeBodyPart();
                        if (getHtml()) {

                            // The text goes into the wrapper unescaped, so it may carry its own
                            // markup. Example: size "2", face "Arial, Helvetica" and text "Hi"
                            // give Hi inside HTML, BODY and FONT elements with SIZE="2"
                            // FACE="Arial, Helvetica".
                            StringBuffer text = new StringBuffer();

                            text.append("<HTML><BODY><FONT SIZE=\"");
                            text.append(getHtmlFontSize());
                            text.append("\" FACE=\"");
                            text.append(getHtmlFontFace());
                            text.append(new StringBuffer("\">").append(getText()).toString());
                            text.append("</FONT></BODY></HTML>");

                            bodypart.setContent(text.toString(), "text/html");
                            logger.info("Si email es de formato html.");

                        } else {
                            bodypart.setText(getText());
                            logger.info("Si email es de formato texto plano.");
                        }
                        multipart.addBodyPart(bodypart);

                    }

                    if (!Utilities.isNull(getAttachmentFile())) {
                        int j = 0;
                        for (j = 0; j < getAttachmentFile().length; j++) {
                            bodypart = new MimeBodyPart();
                            DataSource datasource = new FileDataSource(getAttachmentFile()[j]);
                            bodypart.setDataHandler(new DataHandler(datasource));
                            // The file name header is the path exactly as given, directories
                            // included.
                            bodypart.setFileName(getAttachmentFile()[j]);
                            multipart.addBodyPart(bodypart);
                        }
                        // When the loop ends, j equals the number of files attached.
                        logger.info(new StringBuffer("Se ha atachado ").append(j).append(" archivos el email").toString());
                    }
                    msg.setContent(multipart);

                } else if (!Utilities.isNull(getText())) {
                    if (getHtml()) {

                        StringBuffer text = new StringBuffer();
                        text.append("<HTML><BODY><FONT SIZE=\"");
                        text.append(getHtmlFontSize());
                        text.append(new StringBuffer("\" FACE=\"").append(getHtmlFontFace()).toString());
                        text.append(new StringBuffer("\">").append(getText()).toString());
                        text.append("</FONT></BODY></HTML>");

                        // Same HTML wrapper as in the multipart case, but set directly as the
                        // message content.
                        msg.setContent(text.toString(), "text/html");
                        logger.info("Se email es de formato html.");

                    } else {
                        msg.setText(getText());
                        logger.info("Se email es de formato texto plano.");
                    }
                }

                msg.setHeader("X-Mailer", mailer);

                msg.setSentDate(new Date());

                // The header carries the stored number as text, for example "4" with the default
                // level.
                msg.addHeader("X-Priority", new StringBuffer().append(priorityLevel).toString());

                // Transport.send connects using the session's properties and authenticator, sends
                // to all recipients and closes the connection.
                Transport.send(msg);
                logger.info("Se envio el email");

            } else {
                throw new MessagingException("No se ha especificado \"To\" ");
            }
        } catch (Exception e) {
            // Any exception, including the MessagingExceptions thrown above, is logged and
            // rethrown as EmailException. Its message is the original message after a fixed
            // prefix, and the original is passed as the cause.
            logger.error(e.getMessage(), e);
            throw new EmailException(new StringBuffer("Error en el envío de email: ").append(e.getMessage()).toString(),e);
        }
    }

    public boolean isAttachment() {
        return attachment;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public String getAuthUser() {
        return authUser;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isHtml() {
        return html;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public String[] getAttachmentFile() {
        return attachmentFile;
    }

    public String[] getBcc() {
        return bcc;
    }

    public String[] getCc() {
        return cc;
    }

    public String getFrom() {
        return from;
    }

    public String getHost() {
        return host;
    }

    public String getHtmlFontFace() {
        return htmlFontFace;
    }

    public String getHtmlFontSize() {
        return htmlFontSize;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public String[] getTo() {
        return to;
    }

    public void setAttachment(boolean b) {
        attachment = b;
    }

    /**
     * Replaces any earlier list with this single path.
     */
    public void setAttachmentFile(String path) {
        attachmentFile = new String[1];
        attachmentFile[0] = path;
    }

    public void setAttachmentFile(String files[]) {
        attachmentFile = files;
    }

    public void setAuthPassword(String pwd) {
        authPassword = pwd;
    }

    public void setAuthUser(String user) {
        authUser = user;
    }

    public void setBcc(String bCc) {
        bcc = new String[1];
        bcc[0] = bCc;
    }

    public void setBcc(String[] bCc) {
        bcc = bCc;
    }

    public void setCc(String[] cc) {
        this.cc = cc;
    }

    public void setCc(String cc) {
        this.cc = new String[1];
        this.cc[0] = cc;
    }

    public void setDebug(boolean b) {
        debug = b;
    }

    public void setFrom(String string) {
        from = string;
    }

    public void setHost(String string) {
        host = string;
    }

    public void setHtml(boolean b) {
        html = b;
    }

    public void setHtmlFontFace(String string) {
        htmlFontFace = string;
    }

    public void setHtmlFontSize(String string) {
        htmlFontSize = string;
    }

    public void setSubject(String string) {
        subject = string;
    }

    public void setText(String string) {
        text = string;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setTo(String to) {
        this.to = new String[1];
        this.to[0] = to;
    }


    /**
     * Returns the same value as isAttachment; send reads this form.
     */
    public boolean getAttachment() {
        return attachment;
    }

    public boolean getDebug() {
        return debug;
    }

    public boolean getHtml() {
        return html;
    }

    /**
     * <br>Descripcion: Metodo prueba para enviar un email
     */
    public static void prueba() {
        // Sample send with authentication on, one recipient, and HTML text at priority 9; an
        // EmailException is only printed.
        try {
            Email mail = new Email();
            //envio con autenticacion
            mail.setAuth(true);

            mail.setNameFrom("Usuario de Prueba");
            //Distribucion
            String to[] = {
                "usuario@correo.example"
            };
            mail.setTo(to);
            //Mensaje
            mail.setSubject("Prueba de email");

            //Tipo de mensaje
            mail.setHtml(true);
            //Jerarquia
            mail.setPriorityLevel(9);
            mail.setText("<b>Prueba de envio de email</b><br><h2>Prueba</h2><marquee>Litle test</marquee>");
            mail.send();
        } catch (EmailException e) {

            e.printStackTrace();
        }
    }

    public String getNameFrom() {
        return nameFrom;
    }

    public void setNameFrom(String string) {
        nameFrom = string;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    /**
     * @param i nivel de prioridad; los valores mayores a 9 se limitan a 9
     */
    public void setPriorityLevel(int i) {
        // Zero and negative values pass through unchanged.
        if (i > 9) {
            i = 9;
        }
        priorityLevel = i;

    }

    public void setJndiName(String s) {
        jndiName = s;
    }

    public String getJndiName() {
        return this.jndiName;
    }

    public void setAdmin(String s) {
        this.admin = s;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdminPsw(String s) {
        this.adminPsw = s;
    }

    public String getAdminPsw() {
        return this.adminPsw;
    }

    public void setJndi(String s) {
        this.jndi = s;
    }

    public String getJndi() {
        return this.jndi;
    }

    public void setAdminName(String s) {
        this.adminName = s;
    }

    public String getAdminName() {
        return this.adminName;
    }
}
