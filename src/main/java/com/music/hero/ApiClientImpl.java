package com.music.hero;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public final class ApiClientImpl implements ConnectionCallbacks, ResultCallbacks {

    final Context context;

    final Lock lock;

    final ClientSettings settings;

    final Map<ApiClient.ClientKey<?>, ApiClient.Client> clients;

    final Map<ApiClient.ClientKey<?>, ConnectionResult> resultMap;

    final Condition stateChanged;

    final ClientHandler handler;

    final Map<ApiClient<?>, Integer> priorities;

    final ClientHelper clientHelper;

    final ClientLifecycle lifecycle;

    final ConnectionCallbacks.ClientTask listener;

    final ApiClient.ClientBuilder<? extends Api, ApiOptions> clientBuilder;

    private ConnectionResult connectionResult;

    volatile ConnectionState state;

    int counter;

    public ApiClientImpl(Context context, ClientLifecycle lifecycle,
                        Lock lock, Looper looper,
                        ClientSettings settings,
                        Map<ApiClient.ClientKey<?>, ApiClient.Client> clients,
                        ClientHelper clientHelper,
                        Map<ApiClient<?>, Integer> priorities,
                        ApiClient.ClientBuilder<? extends Api, ApiOptions> clientBuilder,
                        ArrayList<ClientHolder> clientHolders,
                        ConnectionCallbacks.ClientTask listener) {
        this.resultMap = new HashMap<ApiClient.ClientKey<?>, ConnectionResult>();
        connectionResult = null;
        this.context = context;
        this.lock = lock;
        this.settings = settings;
        this.clients = clients;
        this.clientHelper = clientHelper;
        this.priorities = priorities;
        this.clientBuilder = clientBuilder;
        this.lifecycle = lifecycle;
        this.listener = listener;
        // Every holder gets a back-reference to this instance before any state exists, so holders
        // must not call into it until construction finishes.
        Iterator<ClientHolder> it = clientHolders.iterator();
        while (it.hasNext()) {
            it.next().apiClient = this;
        }
        this.handler = new ClientHandler(looper);
        this.stateChanged = lock.newCondition();
        // The initial state is created last because it receives this instance and may read the
        // fields set above.
        this.state = new DisconnectedState(this);
    }

    @Override
    public final <A extends ApiClient.AnyClient, T extends ApiCall.ApiCallTask<? extends Result, A>> T execute(T task) {
        // The task is prepared before the current state is read. A state change in between is not
        // guarded against, because no lock is held here.
        task.prepare();
        return this.state.execute(task);
    }

    @Override
    public final void connect() {
        this.state.connect();
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        this.lock.lock();
        try {
            this.state.onConnectionSuspended(cause);
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public final void onConnected(Bundle bundle) {
        this.lock.lock();
        try {
            this.state.onConnected(bundle);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Message id 1 is the only one that handleMessage dispatches to a task. The task runs later on
     * the looper thread, not on the caller's thread.
     */
    final void postTask(BaseStateTask task) {
        Message obtainMessage = this.handler.obtainMessage(1, task);
        this.handler.sendMessage(obtainMessage);
    }

    final void setConnectionResult(ConnectionResult result) {
        this.lock.lock();
        try {
            this.connectionResult = result;
            // Failure always drops back to a fresh DisconnectedState, and the waiters on
            // stateChanged are woken only after begin() has run on it.
            this.state = new DisconnectedState(this);
            this.state.begin();
            this.stateChanged.signalAll();
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public final void handleResult(ConnectionResult result, ApiClient<?> api, int priority) {
        this.lock.lock();
        try {
            this.state.handleResult(result, api, priority);
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        String innerPrefix = String.valueOf(prefix).concat("  ");
        writer.append(prefix).append("mState=").println(this.state);
        Iterator<ApiClient<?>> it = this.priorities.keySet().iterator();
        while (it.hasNext()) {
            ApiClient<?> entry = it.next();
            writer.append(prefix).append(entry.name).println(":");
            // This assumes every key in priorities has a client in clients; a missing one throws
            // NullPointerException.
            this.clients.get(entry.getClientKey()).dump(innerPrefix, writer);
        }
    }

    @Override
    public final void disconnect() {
        // The result map is cleared only when the current state reports that it is finished.
        if (this.state.isFinished()) {
            this.resultMap.clear();
        }
    }

    @Override
    public final boolean isConnected() {
        // Connected means exactly that the current state is a ConnectingState. No other state
        // counts.
        return this.state instanceof ConnectingState;
    }

    @Override
    public final void resetConnection() {
        // The pending call is cancelled and its flag cleared only when a ConnectingState has a
        // call pending. In every other case this does nothing.
        if (isConnected()) {
            ConnectingState connectingState = (ConnectingState) this.state;
            if (connectingState.pending) {
                connectingState.pending = false;
                connectingState.client.lifecycle.pendingCall.cancel();
                connectingState.resetHandler();
            }
        }
    }

    abstract static class BaseStateTask {
        private final ConnectionState state;

        protected BaseStateTask(ConnectionState state) {
            this.state = state;
        }

        protected abstract void runTask();

        /**
         * Runs on the handler's looper thread and holds the lock for the whole check and run, so a
         * state change cannot slip in between the comparison and runTask.
         */
        public final void runIfCurrent(ApiClientImpl mgr) {
            mgr.lock.lock();
            try {
                // Tasks posted for a state that is no longer current are skipped
                if (mgr.state != this.state) {
                    return;
                }
                runTask();
            } finally {
                mgr.lock.unlock();
            }
        }
    }

    final class ClientHandler extends Handler {
        ClientHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ((BaseStateTask) msg.obj).runIfCurrent(ApiClientImpl.this);
                    return;
                // Rethrowing on the looper thread makes a posted exception surface there instead
                // of on the thread that posted it.
                case 2:
                    throw ((RuntimeException) msg.obj);
                default:
                    int i = msg.what;
                    // The built string is never logged or kept, so unknown ids are silently
                    // ignored.
                    new StringBuilder(31).append("Unknown message id: ").append(i);
                    return;
            }
        }
    }
}
