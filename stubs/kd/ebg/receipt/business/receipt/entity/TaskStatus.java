/*
 * Stands in for the platform's task states.
 */
package kd.ebg.receipt.business.receipt.entity;

public enum TaskStatus {
    DOWNLOADING(2);

    private final int id;

    TaskStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
