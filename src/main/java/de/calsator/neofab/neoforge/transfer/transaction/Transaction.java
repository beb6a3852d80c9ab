package de.calsator.neofab.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A unit of changes to resource handlers. Handlers enlist in it before their first change; if
 * the transaction is closed without {@link #commit()}, every enlisted handler undoes its changes.
 * Only one transaction may be open per thread at a time.
 */
public final class Transaction implements AutoCloseable {
    private static final ThreadLocal<Transaction> OPEN = new ThreadLocal<>();

    /** The undo and after-commit actions of one enlisted handler. */
    private record Participant(Runnable rollback, Runnable afterCommit) {}

    private final Thread thread = Thread.currentThread();
    private final Map<Object, Participant> participants = new IdentityHashMap<>();
    private final List<Participant> order = new ArrayList<>();
    private boolean finished;

    private Transaction() {}

    /**
     * Opens a transaction on this thread.
     *
     * @throws IllegalStateException if this thread already has an open transaction
     */
    public static Transaction openRoot() {
        if (OPEN.get() != null) throw new IllegalStateException("A transaction is already open on this thread");
        Transaction transaction = new Transaction();
        OPEN.set(transaction);
        return transaction;
    }

    /**
     * Enlists a handler before its first change in this transaction; later calls for the same
     * handler do nothing. {@code rollback} restores the handler's state from before the first
     * change; {@code afterCommit} tells the handler that its changes became final.
     *
     * @throws IllegalStateException if the transaction is already committed or closed, or is used
     *     on another thread
     */
    public void enlist(Object handler, Runnable rollback, Runnable afterCommit) {
        checkOpen();
        participants.computeIfAbsent(handler, key -> {
            Participant participant = new Participant(rollback, afterCommit);
            order.add(participant);
            return participant;
        });
    }

    /**
     * Makes all changes final, then runs the handlers' after-commit actions (their change
     * notifications) in enlistment order before it returns. The transaction is closed before
     * these actions run, so they may open a new one.
     */
    public void commit() {
        checkOpen();
        finish();
        for (Participant participant : order) participant.afterCommit().run();
    }

    /** Closes the transaction; without a prior {@link #commit()} all its changes are undone, newest first. */
    @Override
    public void close() {
        if (finished) return;
        finish();
        for (int i = order.size() - 1; i >= 0; i--) order.get(i).rollback().run();
    }

    private void finish() {
        finished = true;
        if (OPEN.get() == this) OPEN.remove();
    }

    private void checkOpen() {
        if (finished) throw new IllegalStateException("The transaction is already closed");
        if (Thread.currentThread() != thread) throw new IllegalStateException("The transaction belongs to another thread");
    }
}
