package com.ai.aif.log4x.message.producer;

/**
 * May return null when the producer cannot be built. getProducer then throws and caches nothing.
 */
public interface ProducerFactory<P, D> {
	/**
	 * 创建生产者对象
	 * 
	 * @param key 生产者名称
	 * @param data 配置数据
	 * @return 生产者对象
	 */
	P createProducer(String key, D data);
}
