package com.ai.aif.log4x.client.batch;

import java.util.List;

/**
 * consume must return a list, never null; the items it returns are retried.
 */
public interface BatchConsumer<T> {
    /**
     * 消费batch中的内容，返回未消费掉的消息，为空list时，标识消费成功所有的消息
     *
     * @param batch
     */
    List<T> consume(List<T> batch);

    /**
     * 消费失败处理
     *
     * @param batch
     */
    void onFailure(List<T> batch);
}
