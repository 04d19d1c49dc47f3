/*
 * Estimates daily calorie needs from age, gender, height, weight, exercise level and diet goal,
 * given one by one or taken from a User. calculateDailyKiloCalorie computes the basal rate through
 * calculateBMR, scales it by an activity factor, then adjusts it for the diet goal.
 */
package com.dorberex.rawfooddiet.helper;

import com.dorberex.rawfooddiet.model.users.User;

public class BasalMetabolicRateFormulas {

    private Integer   Age  , daily_exercise_level , diet_goal;
    private Double    height , weight, BMR;
    private String    gender ;

    public BasalMetabolicRateFormulas(Integer age, Integer daily_exercise_level , String gender , Double height, Double weight) {
        Age = age;
        this.daily_exercise_level = daily_exercise_level;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        // Without a diet goal, the daily calories are those that maintain the weight.
        this.diet_goal = 2;
    }

    public BasalMetabolicRateFormulas(User user) {
        Age = user.getAge();
        this.daily_exercise_level = user.getDaily_exercise_level();
        this.gender = user.getGender();
        this.height = user.getHeight();
        this.weight = user.getWeight();
        this.diet_goal = user.getDiet_goal();
    }

    /**
     * Null, "m" and "u" use the first formula, and any other gender string uses the second.
     * Example with "m", weight 70, height 175, age 30: 962.612 + 66.473 + 875.5775 - 202.65 =
     * 1702.0125.
     */
    public double calculateBMR(){
        if(gender == null || gender.equals("m") || gender.equals("u")){
            //BMR formula for man
            BMR = (13.7516 * weight) + 66.473 + (5.0033 * height) - (6.755 * Age);
        } else{
            //BMR formula for women
            BMR = (9.5634 * weight) + 655.0955 + (1.8496 * height) - (4.6756 * Age);
        }
        return BMR;
    }
    //Estimated daily energy expenditure
    public double calculateDailyKiloCalorie(){

        double daily_kcal = 0;
        BMR = calculateBMR();
        // Activity multiplier by exercise level
        switch (daily_exercise_level){
            case 1:
                daily_kcal = BMR * 1.2;
                break;
            case 2:
                daily_kcal = BMR * 1.375;
                break;
            case 3:
                daily_kcal = BMR * 1.55;
                break;
            case 4:
                daily_kcal = BMR * 1.725;
                break;
            case 5:
                daily_kcal = BMR * 1.9;
                break;
            // Levels outside 1 to 5 get the same factor as level 1.
            default:
                daily_kcal = BMR * 1.2;
                break;
        }

        //Diet Goal selection
        //1 - Diet
        //2 -  Maintain
        //3 - Gain weight
        switch (diet_goal){
            // Diet removes 20% and gain adds 20%; any goal value outside 1 to 3 leaves the amount
            // unchanged.
            case 1:
                //Diet
                daily_kcal = daily_kcal - (daily_kcal*0.20);
                break;
            case 2:
                //Maintain
                break;
            case 3:
                //Gain weight
                daily_kcal = daily_kcal + (daily_kcal*0.20);
                break;
        }
        // Rounds to whole kilocalories. Continuing the example at level 3 with goal 1: 1702.0125 ×
        // 1.55 = 2638.119…, less 20% gives 2110.4955, returned as 2110.0.
        return Math.round(daily_kcal);
    }
}
