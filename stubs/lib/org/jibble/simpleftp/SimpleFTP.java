/*
 * Stand-in for SimpleFTP (not served by any registry): the members this app calls, handing the work
 * on to commons-net's FTPClient.
 */
package org.jibble.simpleftp;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SimpleFTP {
    private final FTPClient client = new FTPClient();

    public synchronized void connect(String host, int port, String user, String pass) throws IOException {
        client.connect(host, port);
        if (!client.login(user, pass)) {
            client.disconnect();
            throw new IOException("SimpleFTP could not log in: " + client.getReplyString());
        }
        client.enterLocalPassiveMode();
    }

    public synchronized boolean bin() throws IOException {
        return client.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public synchronized boolean cwd(String dir) throws IOException {
        return client.changeWorkingDirectory(dir);
    }

    public synchronized boolean stor(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return client.storeFile(file.getName(), in);
        }
    }

    public synchronized void disconnect() throws IOException {
        client.logout();
        client.disconnect();
    }
}
