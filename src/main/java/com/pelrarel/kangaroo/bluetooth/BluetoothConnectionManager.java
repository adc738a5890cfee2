/*
 * Runs one Bluetooth RFCOMM link for a caller's Handler, moving between none, listening,
 * connecting and connected states. listen() starts an AcceptThread that waits for an incoming
 * socket, and connect() starts a ConnectThread that dials a device. Either path ends in
 * connected(), which cancels the other threads and hands the socket to a ConnectedThread that
 * posts each read to the handler. Every state change, read and error toast reaches the caller as a
 * Handler message. The thread fields and state are written only under the manager's monitor, and
 * failures and lost links fall back to listen().
 */
package com.pelrarel.kangaroo.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelrarel.kangaroo.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Listens for incoming connections, connects to a device and exchanges data over the connected socket.
 */
class BluetoothConnectionManager {

    /**
     * Server side: waits on one RFCOMM server socket and turns an incoming socket into the active
     * connection while the manager is listening or connecting.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket serverSocket;

        public AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                // Registers serviceUuid, so a ConnectThread on the other device must dial the same
                // UUID to reach this socket.
                tmp = bluetoothAdapter.listenUsingRfcommWithServiceRecord("BluetoothStudy", serviceUuid);
            } catch (final IOException e) {
                Log.e(logTag, "Socket Type listen() failed", e);
            }
            // If listening failed, the error is only logged and serverSocket is left null, so run()
            // accepts nothing and cancel() has nothing to close.
            this.serverSocket = tmp;
        }

        /**
         * Closing the server socket makes a blocked accept() throw, which ends run() through the
         * break after the logged error.
         */
        public void cancel() {
            try {
                if (this.serverSocket != null) {
                    this.serverSocket.close();
                }
            } catch (final IOException e) {
                Log.e(logTag, "Socket close() of server failed", e);
            }
        }

        @Override
        public void run() {
            this.setName("AcceptThread");
            BluetoothSocket socket;
            while (state != STATE_CONNECTED && this.serverSocket != null) {
                try {
                    // Blocks until a peer connects or the server socket is closed.
                    socket = this.serverSocket.accept();
                } catch (final IOException e) {
                    Log.e(logTag, "Socket accept() failed", e);
                    break;
                }
                if (socket != null) {
                    synchronized (BluetoothConnectionManager.this) {
                        // The state is rechecked under the manager's lock before the socket is
                        // used. While listening or connecting, the incoming socket wins:
                        // connected() cancels any ConnectThread and this thread and sets
                        // STATE_CONNECTED, so the loop ends. When idle or already connected, the
                        // socket is unwanted and is closed.
                        switch (state) {
                            case STATE_LISTEN:
                            case STATE_CONNECTING:
                                connected(socket, socket.getRemoteDevice());
                                break;
                            case STATE_NONE:
                            case STATE_CONNECTED:
                                try {
                                    socket.close();
                                } catch (final IOException e) {
                                    Log.e(logTag, "Could not close unwanted socket", e);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Owns one connected socket: run() reads in a loop and posts the bytes to the handler, while
     * write() sends on the caller's thread.
     */
    private class ConnectedThread extends Thread {
        private final InputStream inputStream;
        private final OutputStream outputStream;
        private final BluetoothSocket socket;

        public ConnectedThread(final BluetoothSocket socket) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            this.socket = socket;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (final IOException e) {
                Log.e(logTag, "temp sockets not created", e);
            }

            this.inputStream = tmpIn;
            this.outputStream = tmpOut;
        }

        /**
         * Closing the socket makes the blocked read() in run() throw, which ends the read loop.
         */
        public void cancel() {
            try {
                this.socket.close();
            } catch (final IOException e) {
                Log.e(logTag, "close() of connect socket failed", e);
            }
        }

        /**
         * Runs on the calling thread, not on this one; write failures are only logged.
         */
        public void write(final byte[] buffer) {
            try {
                this.outputStream.write(buffer);
            } catch (final IOException e) {
                Log.e(logTag, "Exception during write", e);
            }
        }

        @Override
        public void run() {
            // One buffer is reused, so each read returns at most 1024 bytes. For example, a
            // 1500-byte burst reaches the handler as at least two MESSAGE_READ messages.
            byte[] buffer = new byte[1024];
            int bytes;

            while (true) {
                try {
                    bytes = this.inputStream.read(buffer);
                    // arg1 carries how many bytes of the buffer this read filled. The handler gets
                    // a copy, as the next read refills the buffer before the handler decodes it.
                    handler.obtainMessage(MESSAGE_READ, bytes, -1, buffer.clone()).sendToTarget();
                } catch (IOException e) {
                    Log.e(logTag, "disconnected", e);
                    // A read failure on the current connection is a lost connection: the user is
                    // told and connectionLost() goes back to listening. One that follows stop() or
                    // a newer connection, which cancelled this thread, is no loss.
                    synchronized (BluetoothConnectionManager.this) {
                        if (connectedThread != this) {
                            break;
                        }
                    }
                    // Called outside the lock; listen() takes the lock again itself.
                    connectionLost();
                    break;
                }
            }
        }
    }

    /**
     * Client side: dials one device and, on success, passes the socket to connected().
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private final BluetoothSocket socket;

        public ConnectThread(final BluetoothDevice device) {
            this.device = device;
            BluetoothSocket tmp = null;
            try {
                // An insecure RFCOMM socket does not require an authenticated link with the
                // device.
                tmp = device.createInsecureRfcommSocketToServiceRecord(serviceUuid);
            } catch (final IOException e) {
                Log.e(logTag, "Socket create() failed", e);
            }
            this.socket = tmp;
        }

        public void cancel() {
            try {
                this.socket.close();
            } catch (final IOException e) {
                Log.e(logTag, "close() of connect socket failed", e);
            }
        }

        @Override
        public void run() {
            this.setName("ConnectThread");

            // Discovery is cancelled first because an ongoing scan slows down a connection
            // attempt.
            bluetoothAdapter.cancelDiscovery();

            try {
                // Blocks until the link is up or fails; cancel() from another thread closes the
                // socket and makes this call throw.
                this.socket.connect();
            } catch (final IOException e) {
                try {
                    this.socket.close();
                } catch (final IOException e2) {
                    Log.e(logTag, "unable to close() socket during connection failure", e2);
                }
                // A failure that follows stop() or a newer attempt, which cancelled this thread,
                // is not reported.
                synchronized (BluetoothConnectionManager.this) {
                    if (connectThread != this) {
                        return;
                    }
                }
                connectionFailed();
                return;
            }

            // The field is cleared before connected(), because connected() cancels any non-null
            // connectThread, which would close the very socket being handed over.
            synchronized (BluetoothConnectionManager.this) {
                connectThread = null;
            }

            connected(socket, device);
        }
    }

    // connection states
    static final int STATE_NONE = 0;
    static final int STATE_LISTEN = 1;
    static final int STATE_CONNECTING = 2;
    /**
     * The only state in which write() sends data and in which AcceptThread stops accepting.
     */
    static final int STATE_CONNECTED = 3;

    // message types sent to the handler
    static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * The handler must use only the first arg1 bytes of obj; the rest of the copy holds leftovers
     * from earlier reads.
     */
    static final int MESSAGE_READ = 2;
    /**
     * The text travels in the message's data Bundle under the key "toast".
     */
    static final int MESSAGE_TOAST = 3;

    /**
     * AcceptThread registers this UUID and ConnectThread dials it, so both ends of a link need the
     * same value.
     */
    private static final UUID serviceUuid = UUID.fromString("211b8e30-20aa-11e3-8224-0800200c9a66");
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private final Handler handler;
    private final String logTag;
    /**
     * Written only in setState(), which also sends the new value to the handler as arg1 of
     * MESSAGE_STATE_CHANGE.
     */
    private int state = STATE_NONE;

    public BluetoothConnectionManager(final Context context, final Handler handler) {
        this.handler = handler;
        this.logTag = context.getString(R.string.log_tag);
    }

    private synchronized void setState(final int state) {
        this.state = state;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Tears down all three threads so that only one link is live, then starts reading the new
     * socket. Called by AcceptThread while it holds the lock, and by ConnectThread after it has
     * cleared its own field.
     */
    private synchronized void connected(final BluetoothSocket socket, final BluetoothDevice device) {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        if (this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }

        // The reader starts before setState(), so a MESSAGE_READ may reach the handler before the
        // MESSAGE_STATE_CHANGE for STATE_CONNECTED.
        this.connectedThread = new ConnectedThread(socket);
        this.connectedThread.start();

        setState(STATE_CONNECTED);
    }

    /**
     * Drops any outgoing attempt or live link and keeps a single AcceptThread. Calling it again
     * while listening reuses the existing thread rather than opening a second server socket.
     */
    synchronized void listen() {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        setState(STATE_LISTEN);
        if (this.acceptThread == null) {
            this.acceptThread = new AcceptThread();
            this.acceptThread.start();
        }
    }

    /**
     * Runs on the ConnectThread: it posts a toast message, then returns to listening.
     */
    private void connectionFailed() {
        final Message msg = handler.obtainMessage(MESSAGE_TOAST);
        final Bundle bundle = new Bundle();
        bundle.putString("toast", "Unable to connect device");
        msg.setData(bundle);
        handler.sendMessage(msg);

        listen();
    }

    private void connectionLost() {
        final Message msg = handler.obtainMessage(MESSAGE_TOAST);
        final Bundle bundle = new Bundle();
        bundle.putString("toast", "Device connection was lost");
        msg.setData(bundle);
        handler.sendMessage(msg);

        listen();
    }

    /**
     * Cancels every thread and goes idle. The read or connect failure this causes is not reported,
     * because the identity checks in the threads see their field cleared.
     */
    public synchronized void stop() {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        if (this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }

        setState(STATE_NONE);
    }

    /**
     * An existing AcceptThread is kept, so an incoming socket can still win while this attempt
     * dials, since AcceptThread accepts in STATE_CONNECTING.
     */
    public synchronized void connect(final BluetoothDevice device) {
        if (this.state == STATE_CONNECTING) {
            if (this.connectThread != null) {
                this.connectThread.cancel();
                this.connectThread = null;
            }
        }

        // Any live link is dropped before dialing; once connectedThread is cleared, its read
        // failure is not reported as a lost connection.
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        this.connectThread = new ConnectThread(device);
        this.connectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Takes the thread reference under the lock but writes outside it, so a slow write does not
     * hold up state changes. Data passed in while not connected is silently dropped.
     */
    public void write(final byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            if (this.state != STATE_CONNECTED) {
                return;
            }
            thread = this.connectedThread;
        }
        thread.write(out);
    }
}
