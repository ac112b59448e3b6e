/*
 * Runs a string supplier and passes its value to a result callback, packaged as a Runnable so it
 * can be posted to any thread or executor.
 */
package app.speech;

import q2.StringSupplier;

import u5.ResultCallback;

public final class StringResultTask implements Runnable {
    public final StringSupplier supplier;

    public final ResultCallback callback;
    /**
     * Picks a branch in run, but every branch, the default included, calls get and hands the
     * string to onResult in the same way, so any value behaves alike.
     */
    public final int opcode;

    public StringResultTask(ResultCallback resultCallback, StringSupplier stringSupplier,int opcode) {
        this.opcode = opcode;
        this.callback = resultCallback;
        this.supplier = stringSupplier;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (opcode){
            case 0: {
                // get runs on the thread that calls run, and its value goes to the callback
                // unchanged, null included.
                String supplier = this.supplier.get();
                this.callback.onResult(supplier);
                break;
            }
            case 1: {
                String supplier = this.supplier.get();
                this.callback.onResult(supplier);
                break;
            }
            case 2: {
                String supplier = this.supplier.get();
                this.callback.onResult(supplier);
                break;
            }
            case 3: {
                String supplier = this.supplier.get();
                this.callback.onResult(supplier);
                break;
            }
            case 4: {
                String supplier = this.supplier.get();
                this.callback.onResult(supplier);
                break;
            }
            default: {
                String supplier = this.supplier.get();
                this.callback.onResult(supplier);
                break;
            }
        }
    }
}
