/*
 * Base for a named record store. load() opens or creates the store and calls onRecordsPresent()
 * when it holds records, or onEmpty() when it does not. Subclasses reach the store through
 * getStore(), and close() closes it if it was opened.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public abstract class RecordStoreHolder {

    private String name; //存储的名字
    private RecordStore store;

    //构造方法
    RecordStoreHolder(String name) {
        // The constructor and the abstract hooks are package-private, so concrete subclasses must
        // live in this package.
        this.name = name;
    }

    //读取记录
    public final void load() {
        try {
            //打开存储器，没有则创建
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                onRecordsPresent(); //记录存在
            } else {
                onEmpty(); // 记录不存在，执行默认初始化
            }
        } catch (Exception e) {
            System.out.println("读取记录的时候出现异常");
        }
    }

    //关闭存储器
    public final void close() {
        if(store !=null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    public final RecordStore getStore() {
        return store;
    }

    //子类必须实现的抽象方法，用于处理记录存在的情况
    abstract void onRecordsPresent();

    //记录不存在时执行的方法
    abstract void onEmpty();

}
