package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.message.format.Message;

/**
 * 消息生产者接口
 */
public interface IProducer {
	/**
	 * 发送消息
	 * 
	 * @param message 待发送的消息
	 * @return 发送结果信息
	 */
	public ProducerResult produce(Message message);

	/**
	 * 发送消息
	 * 
	 * @param message 待发送的消息
	 * @return 发送结果信息
	 */
	public ProducerResult produce(String message);
}
