package app;

public interface ServiceHandle {


	String resolve(String property, String parameter, String defaultValue);

	void open();

	void close();
}
