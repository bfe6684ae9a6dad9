/*
 * Answers one HTTP connection for NativeAudioPlayer by streaming the contents of a StreamBuffer as
 * audio. run reads the request line and skips the headers. A GET for any path other than the root
 * sends a Content-Length equal to the buffer's total length, then streams whatever bytes are
 * available, waiting while the buffer fills. The root gets a small HTML page, and other methods
 * get a 404. interrupt ends the streaming loop.
 */
package melnevex.lib.v3.audio.player;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;

public class HttpStreamThread extends Thread {

    Socket socket = null;
    BufferedReader reader = null;
    DataOutputStream output = null;
    private int contentLength;
    private StreamBuffer buffer;
    private NativeAudioPlayer server;
    private boolean running = true;
    private int bytesStreamed;

    public HttpStreamThread(Socket socket, StreamBuffer streamBuffer, NativeAudioPlayer httpServer)
    {
        this.socket = socket;
        server = httpServer;
        buffer = streamBuffer;
        // This is read once, at construction. The header therefore announces the full size even
        // while the buffer is still filling.
        contentLength = buffer.getTotalLength();
    }
    public void run()
    {
        try{
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            output = new DataOutputStream(socket.getOutputStream());
            String requestString = reader.readLine();

            String headerLine = requestString;

            StringTokenizer tokenizer = new StringTokenizer(headerLine);
            // A blank or one-word request line makes nextToken throw. The outer catch handles
            // that, and no response is written.
            String httpMethod        = tokenizer.nextToken();
            String httpQueryString   = tokenizer.nextToken();

            StringBuffer responseBuffer = new StringBuffer();
            responseBuffer.append("<b> This is the HTTP Server Home Page.... </b><BR>");
            responseBuffer.append("The HTTP Client request is ....<BR>");
            // Only header bytes that have already arrived are read, stopping at the blank line.
            // They are appended but never parsed.
            while (reader.ready()){
                int c = reader.read();
                requestString += (char)c;
                if (requestString.endsWith("\r\n\r\n")){
                    break;
                }
            }
            if (httpMethod.equals("GET")){
                if (httpQueryString.equals("/")){
                    // The default home page
                    sendResponse(200, responseBuffer.toString(), false);
                }
                else{
                    //This is interpreted as a file name
                    String filename = httpQueryString.replaceFirst("/", "");
                    filename = URLDecoder.decode(filename);
                    if (filename != null){
                        sendResponse(200, filename, true);
                    }
                    else{
                        responseBuffer = new StringBuffer();
                        responseBuffer.append("<b>The Requested resource not found ....");
                        responseBuffer.append("Usage: http://127.0.0.1:5000 or http://127.0.0.1:5000/</b>");
                        sendResponse(404, responseBuffer.toString(), false);
                    }
                }
            }
            else{
                responseBuffer = new StringBuffer();
                responseBuffer.append("<b>The Requested resource not found ....");
                responseBuffer.append("Usage: http://127.0.0.1:5000 or http://127.0.0.1:5000/</b>");
                sendResponse(404, responseBuffer.toString(), false);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    private void sendResponse(int statusCode, String responseString, boolean isFile) throws Exception
    {
        String statusLine = null;
        String serverdetails = "Server: Java HTTPServer" + "\r\n";
        String contentLengthLine = null;
        String fileName = null;
        String contentTypeLine = "Content-Type: text/html" + "\r\n";

            if (statusCode == 200)
                statusLine = "HTTP/1.1 200 OK" + "\r\n";
            else
                statusLine = "HTTP/1.1 404 Not Found" + "\r\n";

            if (isFile){
                fileName = responseString;
                contentLengthLine = "Content-Length: " + Integer.toString(contentLength) + "\r\n";
                // Names ending in .htm or .html keep text/html, and every other name is sent as
                // audio/mp4.
                if (fileName != null && ! (fileName.endsWith(".htm") ||  fileName.endsWith(".html")))
                    contentTypeLine = "Content-Type: audio/mp4" + "\r\n";
            }
            else{
                responseString = "<html><title>HTTP Server in java</title><body>" + responseString +"</body></html>";
                // writeBytes sends one byte per char, so the char count equals the bytes sent for
                // this ASCII page.
                contentLengthLine = "Content-Length: " + responseString.length() + "\r\n";
            }

            output.writeBytes(statusLine);
            output.writeBytes(serverdetails);
            output.writeBytes(contentTypeLine);
            output.writeBytes(contentLengthLine);
            output.writeBytes("Connection: close\r\n");
            output.writeBytes("\r\n");

            if (isFile) streamAudio(output);
            else        output.writeBytes(responseString);

        // Closing after the body matches the Connection: close header, so the client reads until
        // end of stream.
        if (output != null)
            output.close();
    }

    /**
     * Reads from the array returned by getData but never goes past getAvailableLength. If
     * getAvailableLength is 3000 and 2048 bytes have been sent, it reads min(952, 1024) = 952.
     * When nothing new is available it sleeps 5000 ms and checks again.
     */
    private void streamAudio(DataOutputStream output) {
        byte[] buff = new byte[1024];
        ByteArrayInputStream bis = new ByteArrayInputStream(this.buffer.getData());
        try {
            int total = 0;
            try {
                int lastRead = 0;
                do {
                    // Only send what has been buffered so far, otherwise wait for more data
                    int availableBytes = buffer.getAvailableLength() - total;
                    if ( availableBytes > 0 ) {
                        lastRead = bis.read(buff, 0, Math.min(availableBytes, buff.length));
                        total += lastRead;
                        output.write(buff, 0, lastRead);
                        this.bytesStreamed = total;
                    } else {
                        Thread.sleep(5000);
                    }
                } while ( total != buffer.getTotalLength() &&  running );
                bis.close();
            } catch (Exception ex) { ex.printStackTrace(); }
        } finally {
            IOUtils.closeQuietly(bis);
        }
    }

    @Override
    public void interrupt() {
        // super.interrupt wakes a sleeping streamAudio. The resulting InterruptedException is
        // caught there, which ends the stream early.
        running = false;
        super.interrupt();
    }
}
