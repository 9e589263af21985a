/*
 * Sends messages through Email to a GreenMail SMTP server that is started before each test and
 * stopped after it, then reads what the server received. nuevo() gives an Email already pointed at
 * the server's host. The tests cover plain text to several kinds of recipient, and HTML with an
 * attachment and a priority, both with and without authentication. They also cover the errors
 * raised before any connection when the host or To is missing.
 */
package com.obmerex.framework.util.jmail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.obmerex.framework.exception.EmailException;

import java.io.File;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Email.send contra GreenMail en 127.0.0.1; Email envia con las propiedades del sistema, asi que
 * mail.smtp.port apunta al puerto de GreenMail.
 */
public class EmailTest {

	private GreenMail servidor;

	@Before
	public void iniciar() {
		// Port 0 with dynamicPort lets the server take a free port, which is only known after
		// start.
		servidor = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		// The account that the authenticated send logs in with.
		servidor.setUser("sistema@correo.example", "sistema", "clave");
		servidor.start();
		System.setProperty("mail.smtp.port", String.valueOf(servidor.getSmtp().getPort()));
	}

	@After
	public void detener() {
		servidor.stop();
	}

	/**
	 * Sets the host and turns debug off; the missing-host case builds its Email directly to keep
	 * the host unset.
	 */
	private static Email nuevo() throws EmailException {
		Email email = new Email();
		email.setHost("127.0.0.1");
		email.setDebug(false);
		return email;
	}

	@Test
	public void textoPlanoATodosLosDestinatarios() throws Exception {
		Email email = nuevo();
		email.setAuth(false);
		email.setFrom("ventas@correo.example");
		email.setTo(new String[] {"ana@correo.example", "luis@correo.example"});
		email.setCc("jefe@correo.example");
		email.setBcc("auditor@correo.example");
		email.setSubject("Pedido 15");
		email.setText("Su pedido fue enviado");
		email.send();

		MimeMessage[] recibidos = servidor.getReceivedMessages();
		// GreenMail keeps one copy per recipient: two To, one Cc and one Bcc.
		assertEquals(4, recibidos.length);
		MimeMessage mensaje = recibidos[0];
		assertEquals("Pedido 15", mensaje.getSubject());
		assertEquals("ventas@correo.example", mensaje.getFrom()[0].toString());
		assertEquals(2, mensaje.getRecipients(Message.RecipientType.TO).length);
		assertEquals("jefe@correo.example", mensaje.getRecipients(Message.RecipientType.CC)[0].toString());
		// The Bcc recipient gets a copy, but no header names it.
		assertNull(mensaje.getRecipients(Message.RecipientType.BCC));
		assertEquals("Su pedido fue enviado", ((String) mensaje.getContent()).trim());
		assertArrayEquals(new String[] {"4"}, mensaje.getHeader("X-Priority"));
	}

	@Test
	public void htmlConAdjuntoYPrioridadConYSinAutenticacion() throws Exception {
		File adjunto = new File("target/adjunto.txt");
		Files.write(adjunto.toPath(), "detalle".getBytes());
		boolean[] autenticaciones = {true, false};
		for (int i = 0; i < autenticaciones.length; i++) {
			Email email = nuevo();
			email.setAuth(autenticaciones[i]);
			if (autenticaciones[i]) {
				email.setAuthUser("sistema");
				email.setAuthPassword("clave");
				// With authentication no From is set; the first received sender shows the name set
				// here with the auth user as its address.
				email.setNameFrom("Sistema");
			} else {
				email.setFrom("ventas@correo.example");
			}
			email.setTo("ana@correo.example");
			email.setSubject("Factura " + i);
			email.setHtml(true);
			email.setText("<b>Total</b>");
			email.setAttachment(true);
			email.setAttachmentFile("target/adjunto.txt");
			// A level of 12 is expected to come out as X-Priority 9.
			email.setPriorityLevel(12);
			email.send();

			// Each loop pass adds one message, so index i is the one just sent.
			MimeMessage mensaje = servidor.getReceivedMessages()[i];
			assertEquals("Factura " + i, mensaje.getSubject());
			assertArrayEquals(new String[] {"9"}, mensaje.getHeader("X-Priority"));
			MimeMultipart partes = (MimeMultipart) mensaje.getContent();
			assertTrue(partes.getBodyPart(0).getContentType().startsWith("text/html"));
			// The HTML body is expected inside this fixed wrapper.
			assertEquals("<HTML><BODY><FONT SIZE=\"2\" FACE=\"Arial, Helvetica\"><b>Total</b></FONT></BODY></HTML>",
					partes.getBodyPart(0).getContent());
			// The attachment name is the path exactly as given.
			assertEquals("target/adjunto.txt", partes.getBodyPart(1).getFileName());
			assertEquals("detalle", partes.getBodyPart(1).getContent());
		}
		assertEquals("Sistema <sistema>", servidor.getReceivedMessages()[0].getFrom()[0].toString());
	}

	@Test
	public void sinHostOSinDestinatario() throws Exception {
		Email sinHost = new Email();
		sinHost.setTo("ana@correo.example");
		sinHost.setFrom("ventas@correo.example");
		Email sinTo = nuevo();
		sinTo.setFrom("ventas@correo.example");
		Email[] emails = {sinHost, sinTo};
		String[] errores = {"No se ha especificado un \"Host\" ", "No se ha especificado \"To\" "};
		for (int i = 0; i < emails.length; i++) {
			try {
				emails[i].send();
				fail();
			} catch (EmailException e) {
				assertEquals("Error en el envío de email: " + errores[i], e.getMessage());
			}
		}
		// Neither failing send reaches the server.
		assertEquals(0, servidor.getReceivedMessages().length);
	}
}
