// Stand-in for the Polaris host's plug-in API: the kinds of event, each with its own config id, and the keys of their parameters.
package com.cydavik.polaris.data.db.event;

public final class EventConstants {
	public enum Name {
		envOverTemperatureCritical(101),
		envOverTemperatureCriticalClear(102),
		envUnderTemperatureCritical(103),
		envUnderTemperatureCriticalClear(104),
		envOverHumidityCritical(105),
		envOverHumidityCriticalClear(106),
		envUnderHumidityCritical(107),
		envUnderHumidityCriticalClear(108);

		private final int m_configId;

		Name(int configId) {
			m_configId = configId;
		}

		public int getConfigId() {
			return m_configId;
		}
	}

	public enum ParamKey { externalSensorNumber, temperature, humidity }

	private EventConstants() {
	}
}
