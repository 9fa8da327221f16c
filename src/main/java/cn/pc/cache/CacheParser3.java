/*
 * Converts between JSON text and objects with a single Jackson mapper that reads and writes fields
 * of any visibility directly, so getters are not needed either.
 */
package cn.pc.cache;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * JSON 与对象互转, 对象的字段无需 setter 即可填入
 */
public class CacheParser3 {
	ObjectMapper	mapper	= new ObjectMapper().setVisibility(JsonMethod.FIELD,
									Visibility.ANY);

	/**
	 * The TypeReference keeps generic element types, such as Map<String, Object>, which a plain
	 * Class would lose.
	 */
	public <T> T parse(String json, TypeReference<T> type) throws IOException {
		return mapper.readValue(json, type);
	}

	public String unparse(Object o) {
		try {
			return mapper.writeValueAsString(o);
		} catch (IOException e) {
			// A write failure is rethrown unchecked, so callers of unparse need no throws clause.
			throw new IllegalArgumentException(e);
		}
	}
}
