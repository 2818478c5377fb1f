/*
 * Supplies the MQ configuration by reading the bundled /tctb/mqbizconfig.xml classpath resource as
 * one UTF-8 string, rethrowing read failures as UncheckedIOException.
 */
package kd.taxc.tctb.business.mq.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import kd.bos.mq.support.partition.MQConfig;
import kd.bos.util.StringUtils;

/**
 * 消费者配置
 */

public class ConsumerRegistryService implements MQConfig {

	private static final String UTF_8 = "UTF-8";

	@Override
	public String generateConfig() {
		String xml = null;

		// Try-with-resources closes the stream once it has been read.
		try (InputStream in = ConsumerRegistryService.class.getResourceAsStream("/tctb/mqbizconfig.xml")) {
			xml = StringUtils.fromInputStream(in, UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return xml;
	}

}
