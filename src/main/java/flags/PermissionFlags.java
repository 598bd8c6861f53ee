/*
 * Holds four Boolean flags set once by the constructor and read through getters. The fields are
 * public and boxed, so each can be null and can also be reassigned directly.
 */
package flags;

public class PermissionFlags {

   public Boolean first;
   public Boolean second;
    public Boolean third;
    public Boolean fourth;


    public PermissionFlags(Boolean first,Boolean second,Boolean third, Boolean fourth){

        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public Boolean getThird() {
        return third;
    }


    public Boolean getFirst() {
        return first;
    }


    public Boolean getSecond() {
        return second;
    }


    public Boolean getFourth() {
        return fourth;
    }

}
