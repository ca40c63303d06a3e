package wiki.depasquale.mcache.core;

/**
 * The Input Output Handler
 * and interface that defines a base method for getting and saving data to any given data source
 */
public interface IOHandler {

    /**
     * gets data from the data source The IOHandler representes.
     *
     * @param id    the identifier your data will know it's self by
     * @param clazz the type of the data to know what to return
     * @param <T>   the return type specified.
     * @return an instance of T. represent the aquired data.
     */
    <T> T get(CharSequence id, Class<T> clazz);

    /**
     * puts data into data source Specified by the Input Output Handler
     *
     * @param object the data in object form that is going to be saved.
     * @param id     the identifier specified by the user.
     * @param clazz  the class of the save method is going to use to make the transaction
     * @param <T>    a type equal to the class of the input object
     */
    <T> void save(T object, CharSequence id, Class<?> clazz);

    /**
     * cleans out the data source specified by an IOHandler you provide
     */
    void clean();
}
