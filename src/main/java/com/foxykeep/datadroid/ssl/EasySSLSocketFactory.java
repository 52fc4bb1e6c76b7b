/*
 * HTTPS socket factory for the Apache HTTP client whose TLS context trusts the certificates in a
 * keystore packed as a raw resource. The constructor builds one SSLContext that every later socket
 * comes from, and connectSocket binds, connects and applies the timeouts taken from the HTTP
 * parameters.
 */
package com.foxykeep.datadroid.ssl;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * An HTTPS socket factory that trusts the certificates of a keystore kept as a raw resource.
 */
public class EasySSLSocketFactory implements LayeredSocketFactory {

	private final SSLContext mSslContext;

	public EasySSLSocketFactory(Context context, int rawKeystoreId, String keyStorePass) {
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream in = context.getResources().openRawResource(rawKeystoreId);
			// The finally closes the resource stream whether loading succeeds or throws, for
			// example on a wrong password.
			try {
				keyStore.load(in, keyStorePass.toCharArray());
			} finally {
				in.close();
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			mSslContext = SSLContext.getInstance("TLS");
			// No key managers are passed, so no client certificate is offered; the null random
			// source selects the default one.
			mSslContext.init(null, tmf.getTrustManagers(), null);
		} catch (Exception e) {
			// Every loading failure becomes an unchecked exception, so a factory cannot be built
			// without a working context.
			throw new IllegalStateException("Keystore not loaded", e);
		}
	}

	@Override
	public Socket createSocket() throws IOException {
		return mSslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		Socket socket = sock != null ? sock : createSocket();
		// Binds only when a local address or a positive port is asked for; a negative port becomes
		// 0, which lets the system choose one.
		if (localAddress != null || localPort > 0)
			socket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return socket;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return sock instanceof SSLSocket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
