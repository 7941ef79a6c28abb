package app.debugger;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the fields and array elements of objects for the reports of a stopped frame.
 * Kind "O" marks a value that can be opened further, "V" a plain one.
 */
public class ObjectInspector {

	/** Stands for a field or element that is not there. */
	private static final Object UNDEFINED = new Object();

	/**
	 * Returns the field, or the element for a "[i]" name, of the given object; null when it is
	 * not there.
	 */
	public static Object getField(Object object, String name) {
		Object value = lookup(object, name);
		return value == UNDEFINED? null: value;
	}

	/**
	 * Adds the value of the named field or element of the given object.
	 */
	public static void addFieldValue(Object object, String name, List names, List values, ArrayList kinds) {
		Object value = lookup(object, name);
		names.add("");
		values.add(value == UNDEFINED? "<undefined>": describe(value));
		kinds.add(value == UNDEFINED? "O": kindOf(value));
	}

	/**
	 * Adds every element of an array, or every field of an object, superclasses included.
	 */
	public static void addFields(Object object, List names, List values, ArrayList kinds) {
		if (object.getClass().isArray()) {
			for (int index = 0; index < Array.getLength(object); ++index) {
				Object element = Array.get(object, index);
				names.add("[" + index + "]");
				values.add(summarize(element));
				kinds.add(kindOf(element));
			}
			return;
		}
		for (Class type = object.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				Object value = read(field, object);
				if (value != UNDEFINED) {
					names.add(field.getName());
					values.add(summarize(value));
					kinds.add(kindOf(value));
				}
			}
		}
	}

	/**
	 * Describes a value in full: a plain value or an array as summarize does, any other object
	 * by its own text.
	 */
	public static String describe(Object value) {
		if (value == null || kindOf(value).equals("V") || value.getClass().isArray()) {
			return summarize(value);
		}
		return String.valueOf(value);
	}

	/**
	 * Describes a value in short: strings quoted, arrays by type and length, other objects by
	 * class name.
	 */
	public static String summarize(Object value) {
		if (value == null) {
			return "null";
		} else if (value instanceof String) {
			return "\"" + value + "\"";
		} else if (value instanceof Character) {
			return "'" + value + "'";
		} else if (kindOf(value).equals("V")) {
			return value.toString();
		} else if (value.getClass().isArray()) {
			return value.getClass().getComponentType().getName() + "[" + Array.getLength(value) + "]";
		}
		return value.getClass().getName();
	}

	private static String kindOf(Object value) {
		return value == null || value instanceof String || value instanceof Number
				|| value instanceof Boolean || value instanceof Character? "V": "O";
	}

	private static Object lookup(Object object, String name) {
		if (object.getClass().isArray()) {
			try {
				return Array.get(object, Integer.parseInt(name.substring(1, name.length() - 1)));
			} catch (RuntimeException ex) {
				return UNDEFINED;
			}
		}
		for (Class type = object.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					return read(field, object);
				}
			}
		}
		return UNDEFINED;
	}

	/** Reads an instance field; static and unreadable fields count as not there. */
	private static Object read(Field field, Object object) {
		if (Modifier.isStatic(field.getModifiers())) {
			return UNDEFINED;
		}
		try {
			field.setAccessible(true);
			return field.get(object);
		} catch (Exception ex) {
			return UNDEFINED;
		}
	}
}
